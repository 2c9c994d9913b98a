// Stand-in for FirebaseNoSignedInUserException of com.google.firebase:firebase-common, which the
// registry does not serve: a token was asked for while no user is signed in.
package com.google.firebase.internal.api;

import com.google.firebase.FirebaseException;

public class FirebaseNoSignedInUserException extends FirebaseException {

    public FirebaseNoSignedInUserException(String message) {
        super(message);
    }
}
