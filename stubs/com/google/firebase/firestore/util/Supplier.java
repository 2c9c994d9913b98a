// Stand-in for Supplier of com.google.firebase:firebase-firestore, which the registry does not
// serve.
package com.google.firebase.firestore.util;

public interface Supplier<T> {

    T get();
}
