// Stand-in for DocumentReference of com.google.firebase:firebase-firestore, which the registry does
// not serve. set, get and snapshot listeners work on the in-memory store of the stand-in
// FirebaseFirestore; every source reads that store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.Executor;

public class DocumentReference {

    private final FirebaseFirestore firestore;

    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public Task<DocumentSnapshot> get() {
        return get(Source.DEFAULT);
    }

    public Task<DocumentSnapshot> get(Source source) {
        return Tasks.forResult(firestore.snapshot(this));
    }

    /**
     * Replaces the document. The stand-in keeps maps only; other objects are refused.
     */
    public Task<Void> set(Object data) {
        if (!(data instanceof Map)) {
            throw new IllegalArgumentException("The in-memory Firestore stand-in stores maps only, not "
                    + (data == null ? "null" : data.getClass().getName()));
        }
        firestore.write(this, (Map<?, ?>) data);
        return Tasks.forResult(null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return addSnapshotListener(TaskExecutors.MAIN_THREAD, listener);
    }

    public ListenerRegistration addSnapshotListener(Executor executor, EventListener<DocumentSnapshot> listener) {
        return firestore.listen(this, executor, listener);
    }
}
