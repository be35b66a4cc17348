/*
 * Stand-in for Firebase auth's GoogleAuthProvider (firebase-auth is not served by the registry).
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
