/*
 * Emits Firestore account snapshots into an RxJava emitter on each subscription. Kind 0 makes a
 * single read from the server and passes the finished task to TaskCompleteListener; any other kind
 * registers a snapshot listener whose UserAccountResultListener forwards every event. Both paths
 * end in UserAccount.onAccountSnapshot, which reports to the emitter.
 */
package app.account.model;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.TaskExecutors;

import java.util.concurrent.Executor;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.common.base.Preconditions;

/**
 * Emits user account snapshots of a Firestore document: kind 0 reads it once,
 * any other kind keeps listening for changes until cancelled.
 */
public final class UserAccountLoader implements ObservableOnSubscribe {

    public final int kind;
    public final DocumentReference firestore;

    public UserAccountLoader(@NonNull DocumentReference firestore, int kind) {
        this.kind = kind;
        this.firestore = firestore;
    }

    @Override
    public void subscribe(@NonNull ObservableEmitter emitter) {
        switch (kind) {
            case 0: {
                // Source.SERVER makes the read go to the server instead of the local cache; this
                // branch sets no cancellable on the emitter.
                firestore.get(Source.SERVER)
                        .addOnCompleteListener(new TaskCompleteListener(emitter, 0));
                return;
            }
            default: {
                UserAccountResultListener listener = new UserAccountResultListener(emitter);
                // Snapshot events are delivered on the main thread executor, and checkNotNull
                // rejects a null executor before the listener is registered.
                Executor executor = TaskExecutors.MAIN_THREAD;
                Preconditions.checkNotNull(executor, "Provided executor must not be null.");
                ListenerRegistration registration = firestore.addSnapshotListener(executor, listener);
                // removing the registration stops listening once the emitter is cancelled
                emitter.setCancellable(new CancelAction(registration, 0));
                return;
            }
        }
    }
}
