package app.account.model;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import documents.Document;
import executors.FirestoreExecutors;
import listening.ListenOptions;
import listening.ListenerRegistration;
import snapshots.AutoValueSticky;
import snapshots.TaskListener;
import validation.ArgumentChecks;

/**
 * Emits user account snapshots of a Firestore document: kind 0 reads it once,
 * any other kind keeps listening for changes until cancelled.
 */
public final class UserAccountLoader implements ObservableOnSubscribe, Continuation<Document, AutoValueSticky> {

    public final int kind;
    public final com.google.firebase.firestore.a_2 firestore;

    public UserAccountLoader(@NonNull com.google.firebase.firestore.a_2 firestore, int kind) {
        this.kind = kind;
        this.firestore = firestore;
    }

    /**
     * Kind 0 completes with a single snapshot, which reaches the emitter through
     * TaskCompleteListener kind 0. Other kinds stay subscribed until the emitter is cancelled.
     */
    @Override
    public void subscribe(@NonNull ObservableEmitter emitter) {
        switch (kind) {
            case 0: {
                TaskCompletionSource<AutoValueSticky> resultSource = new TaskCompletionSource<>();
                TaskCompletionSource<ListenerRegistration> registrationSource = new TaskCompletionSource<>();
                ListenOptions.Builder options = new ListenOptions.Builder();
                options.includeDocuments = true;
                options.includeQueries = true;
                // The single read turns all three options on and passes SERVER_SOURCE in the
                // executor position. The listening branch turns all three off.
                options.waitForSync = true;
                // registrationSource gets the registration as soon as the call returns.
                registrationSource.setResult(firestore.a(FirestoreExecutors.SERVER_SOURCE, options,
                        new TaskListener(resultSource, registrationSource)));
                resultSource.getTask()
                        .addOnCompleteListener(new TaskCompleteListener(emitter, 0));
                return;
            }
            default: {
                UserAccountResultListener listener = new UserAccountResultListener(emitter);
                Executor executor = FirestoreExecutors.DEFAULT;
                ArgumentChecks.checkNotNull(executor, "Provided executor must not be null.");
                ListenOptions.Builder options = new ListenOptions.Builder();
                options.includeDocuments = false;
                options.includeQueries = false;
                options.waitForSync = false;
                ListenerRegistration registration = firestore.a(executor, options, listener);
                // removing the registration stops listening once the emitter is cancelled
                emitter.setCancellable(new CancelAction(registration, 0));
                return;
            }
        }
    }

    /**
     * getResult rethrows a failed task's exception, so this maps only successful reads. A null
     * document yields hasLocalChanges false.
     */
    @Override
    public AutoValueSticky then(@NonNull Task<Document> task) {
        Document result = task.getResult();
        boolean hasLocalChanges = result != null && result.hasLocalChanges();
        return new AutoValueSticky(firestore.b, firestore.a, result, true, hasLocalChanges);
    }
}
