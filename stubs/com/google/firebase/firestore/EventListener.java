// Stand-in for EventListener of com.google.firebase:firebase-firestore, which the registry does not
// serve: receives snapshots, or the error that ended the listening.
package com.google.firebase.firestore;

public interface EventListener<T> {

    void onEvent(T value, FirebaseFirestoreException error);
}
