// Stand-in for Firebase Auth's PhoneAuthCredential (Firebase is not served here): a verified number.
package com.google.firebase.auth;

public class PhoneAuthCredential {
    final String phoneNumber;

    PhoneAuthCredential(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
