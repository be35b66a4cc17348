/*
 * Stand-in for Firebase auth's FirebaseAuth (firebase-auth is not served by the registry; sign-in
 * services are not rebuilt). The signed-in user lives in memory for the process. Tasks and errors
 * are the real ones of play-services-tasks and play-services-basement.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.idToken == null || credential.idToken.isEmpty()) {
            return Tasks.forException(new FirebaseException("The supplied auth credential has no ID token."));
        }
        // The same Google ID token always gives the same uid.
        final FirebaseUser user = new FirebaseUser(UUID.nameUUIDFromBytes(
                credential.idToken.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
        currentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }
}
