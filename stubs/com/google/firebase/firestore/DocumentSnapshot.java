// Stand-in for DocumentSnapshot of com.google.firebase:firebase-firestore, which the registry does
// not serve: a document of the in-memory store as it was when the snapshot was taken.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final DocumentReference reference;

    private final Map<String, Object> data;

    private final SnapshotMetadata metadata;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data, SnapshotMetadata metadata) {
        this.reference = reference;
        this.data = data;
        this.metadata = metadata;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public Object get(String field) {
        return get(FieldPath.fromDotSeparatedPath(field));
    }

    public Object get(FieldPath fieldPath) {
        Object value = data;
        for (String segment : fieldPath.getSegments()) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(segment);
        }
        return value;
    }

    /**
     * Unlike Firestore, whose get with a class converts the value through its class mapper
     * (numbers between types, maps into custom classes), this stub only casts and throws when the
     * type differs.
     */
    public <T> T get(FieldPath fieldPath, Class<T> valueType) {
        Object value = get(fieldPath);
        if (value == null) {
            return null;
        }
        if (!valueType.isInstance(value)) {
            throw new RuntimeException("Field '" + fieldPath + "' is not a " + valueType.getName());
        }
        return valueType.cast(value);
    }
}
