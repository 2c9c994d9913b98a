// Stand-in for Provider of com.google.firebase:firebase-components, which the registry does not
// serve.
package com.google.firebase.inject;

public interface Provider<T> {

    T get();
}
