// Stand-in for ListenerRegistration of com.google.firebase:firebase-firestore, which the registry
// does not serve: removing it stops the listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {

    void remove();
}
