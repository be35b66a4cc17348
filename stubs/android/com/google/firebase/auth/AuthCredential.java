/*
 * Stand-in for Firebase auth's AuthCredential (firebase-auth is not served by the registry).
 */
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
