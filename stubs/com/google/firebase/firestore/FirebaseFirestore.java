// Stand-in for FirebaseFirestore of com.google.firebase:firebase-firestore, which the registry does
// not serve. It is a small in-memory document store: it starts empty, set stores a document, and
// get and snapshot listeners see what was stored. Nothing is kept across processes or sent
// anywhere, and there are no queries.
package com.google.firebase.firestore;

import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class FirebaseFirestore {

    private static final String TAG = "Firestore";

    /**
     * Every snapshot gets this metadata, so isFromCache and hasPendingWrites are always false,
     * unlike Firestore, which marks cached reads and local writes not yet sent to the server.
     */
    private static final SnapshotMetadata METADATA = new SnapshotMetadata(false, false);

    private final Map<String, Map<String, Object>> documents = new HashMap<>();

    private final Map<String, List<Registration>> registrations = new HashMap<>();

    FirebaseFirestore(FirebaseApp app) {
    }

    public static FirebaseFirestore getInstance() {
        return FirebaseApp.getInstance().get(FirebaseFirestore.class);
    }

    public CollectionReference collection(String collectionPath) {
        if (collectionPath == null) {
            throw new NullPointerException("Provided collection path must not be null.");
        }
        List<String> segments = segments(collectionPath);
        if (segments.size() % 2 != 1) {
            throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd "
                    + "number of segments, but " + collectionPath + " has " + segments.size());
        }
        return new CollectionReference(this, String.join("/", segments));
    }

    static List<String> segments(String path) {
        List<String> segments = new ArrayList<>();
        // Empty segments from doubled, leading or trailing slashes are dropped silently, whereas
        // Firestore rejects a path that contains // with an IllegalArgumentException.
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    synchronized DocumentSnapshot snapshot(DocumentReference reference) {
        return new DocumentSnapshot(reference, documents.get(reference.getPath()), METADATA);
    }

    /**
     * Stores a copy of the data, with whole numbers as Long and decimals as Double as Firestore
     * keeps them, and passes the new snapshot to the document's listeners.
     */
    void write(DocumentReference reference, Map<?, ?> data) {
        DocumentSnapshot snapshot;
        List<Registration> listeners;
        synchronized (this) {
            documents.put(reference.getPath(), copyMap(data));
            snapshot = snapshot(reference);
            List<Registration> registered = registrations.get(reference.getPath());
            listeners = registered != null ? new ArrayList<>(registered) : Collections.emptyList();
        }
        Log.d(TAG, "set " + reference.getPath());
        for (Registration registration : listeners) {
            registration.deliver(snapshot);
        }
    }

    /**
     * The listener hears the current state of the document at once, then every later write.
     */
    ListenerRegistration listen(DocumentReference reference, Executor executor,
                                EventListener<DocumentSnapshot> listener) {
        Registration registration = new Registration(reference.getPath(), executor, listener);
        DocumentSnapshot snapshot;
        synchronized (this) {
            List<Registration> registered = registrations.get(reference.getPath());
            if (registered == null) {
                registered = new CopyOnWriteArrayList<>();
                registrations.put(reference.getPath(), registered);
            }
            registered.add(registration);
            snapshot = snapshot(reference);
        }
        registration.deliver(snapshot);
        return registration;
    }

    synchronized void unlisten(Registration registration) {
        List<Registration> registered = registrations.get(registration.path);
        if (registered != null) {
            registered.remove(registration);
        }
    }

    private static Map<String, Object> copyMap(Map<?, ?> map) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Any key is turned into a string here, whereas Firestore refuses maps whose keys are
            // not strings.
            copy.put(String.valueOf(entry.getKey()), copyValue(entry.getValue()));
        }
        return Collections.unmodifiableMap(copy);
    }

    private static Object copyValue(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Map) {
            return copyMap((Map<?, ?>) value);
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<?>) value) {
                copy.add(copyValue(item));
            }
            return Collections.unmodifiableList(copy);
        }
        // Other values, such as java.util.Date, arrays or custom objects, are stored as given,
        // whereas Firestore turns a Date into a Timestamp and maps or refuses other types.
        return value;
    }

    private final class Registration implements ListenerRegistration {

        final String path;
        final Executor executor;
        final EventListener<DocumentSnapshot> listener;

        volatile boolean active = true;

        Registration(String path, Executor executor, EventListener<DocumentSnapshot> listener) {
            this.path = path;
            this.executor = executor;
            this.listener = listener;
        }

        void deliver(DocumentSnapshot snapshot) {
            executor.execute(() -> {
                if (active) {
                    listener.onEvent(snapshot, null);
                }
            });
        }

        @Override
        public void remove() {
            active = false;
            unlisten(this);
        }
    }
}
