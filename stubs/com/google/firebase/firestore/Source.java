// Stand-in for Source of com.google.firebase:firebase-firestore, which the registry does not serve.
// The in-memory store reads the same data for every source.
package com.google.firebase.firestore;

public enum Source {
    DEFAULT,
    SERVER,
    CACHE
}
