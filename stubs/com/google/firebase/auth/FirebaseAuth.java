// Stand-in for Firebase Auth (a sign-in service, not served): signs in at once, as a user whose uid
// derives from the credential or custom token given; nothing is checked with a server.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        return signIn("custom", token);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return signIn(credential.provider, credential.token);
    }

    private Task<AuthResult> signIn(String provider, String token) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (token == null || token.isEmpty()) {
            source.setException(new IllegalArgumentException("Given token is empty"));
            return source.getTask();
        }
        String uid = UUID.nameUUIDFromBytes((provider + ':' + token).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        synchronized (this) {
            // Each sign-in makes a new user object, so a profile set earlier is lost even for the
            // same token; Firebase keeps profiles on its server.
            currentUser = new FirebaseUser(uid);
        }
        source.setResult(new AuthResult() {
        });
        return source.getTask();
    }
}
