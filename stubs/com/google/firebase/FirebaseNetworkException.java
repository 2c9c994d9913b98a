// Stand-in for FirebaseNetworkException of com.google.firebase:firebase-common, which the registry
// does not serve. No stand-in throws it; the code only tests for it.
package com.google.firebase;

public class FirebaseNetworkException extends FirebaseException {

    public FirebaseNetworkException(String message) {
        super(message);
    }
}
