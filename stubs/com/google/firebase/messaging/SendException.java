// Stand-in for SendException of com.google.firebase:firebase-messaging: the error of an upstream
// send. No stand-in sends anything, so none is made here.
package com.google.firebase.messaging;

public final class SendException extends Exception {

    SendException(String message) {
        super(message);
    }
}
