// Stand-in for Function of com.google.firebase:firebase-firestore, which the registry does not
// serve.
package com.google.firebase.firestore.util;

public interface Function<F, T> {

    T apply(F input);
}
