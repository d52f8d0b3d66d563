// Stand-in for Firebase Auth's PhoneAuthProvider (Firebase is not served here): sends no SMS and
// completes the verification at once for any number in international form (+ and digits).
package com.google.firebase.auth;

import android.app.Activity;

import com.google.firebase.FirebaseException;

import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        if (phoneNumber.matches("\\+[0-9]{6,15}")) {
            callbacks.onVerificationCompleted(new PhoneAuthCredential(phoneNumber));
        } else {
            callbacks.onVerificationFailed(new FirebaseException("The format of the phone number provided is incorrect."));
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }
}
