/*
 * Stand-in for Firebase auth's AuthResult (firebase-auth is not served by the registry).
 */
package com.google.firebase.auth;

public interface AuthResult {
}
