// Stand-in for CollectionReference of com.google.firebase:firebase-firestore, which the registry
// does not serve: a collection path in the in-memory store of the stand-in FirebaseFirestore.
package com.google.firebase.firestore;

import java.util.List;

public class CollectionReference {

    private final FirebaseFirestore firestore;

    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        if (documentPath == null) {
            throw new NullPointerException("Provided document path must not be null.");
        }
        List<String> segments = FirebaseFirestore.segments(path + "/" + documentPath);
        if (segments.size() % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even "
                    + "number of segments, but " + String.join("/", segments) + " has " + segments.size());
        }
        return new DocumentReference(firestore, String.join("/", segments));
    }
}
