// Stand-in for FieldPath of com.google.firebase:firebase-firestore, which the registry does not
// serve: the names that lead to a field through nested maps.
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class FieldPath {

    private final List<String> segments;

    private FieldPath(List<String> segments) {
        this.segments = segments;
    }

    public static FieldPath of(String... fieldNames) {
        if (fieldNames.length == 0) {
            throw new IllegalArgumentException("Invalid field path. Provided path must not be empty.");
        }
        for (int i = 0; i < fieldNames.length; i++) {
            if (fieldNames[i] == null || fieldNames[i].isEmpty()) {
                throw new IllegalArgumentException("Invalid field name at argument " + (i + 1)
                        + ". Field names must not be null or empty.");
            }
        }
        return new FieldPath(Collections.unmodifiableList(Arrays.asList(fieldNames.clone())));
    }

    /**
     * Names holding ~, *, /, [ or ] pass here, whereas Firestore rejects them in a dotted path and
     * asks for FieldPath.of instead.
     */
    static FieldPath fromDotSeparatedPath(String path) {
        if (path == null) {
            throw new NullPointerException("Provided field path must not be null.");
        }
        String[] fieldNames = path.split("\\.", -1);
        for (String fieldName : fieldNames) {
            if (fieldName.isEmpty()) {
                throw new IllegalArgumentException("Invalid field path (" + path
                        + "). Paths must not be empty, begin with '.', end with '.', or contain '..'");
            }
        }
        return new FieldPath(Collections.unmodifiableList(Arrays.asList(fieldNames)));
    }

    List<String> getSegments() {
        return segments;
    }

    @Override
    public String toString() {
        return String.join(".", segments);
    }
}
