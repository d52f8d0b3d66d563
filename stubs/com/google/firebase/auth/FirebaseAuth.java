// Stand-in for Firebase Auth (not served here): signs a verified phone number in at once and keeps
// the signed-in user in memory while the process runs.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        currentUser = new FirebaseUser(credential.phoneNumber);
        return new Task<AuthResult>(new AuthResult() {
        });
    }
}
