/*
 * Turns a finished Play services Task into an RxJava Single result. Kind 0 is what
 * RemoteConfigDefaults attaches to setDefaultsAsync, with the emitter as target and the
 * FirebaseRemoteConfig as value. It emits a new FirebaseSharedConfig on success or the task's
 * error otherwise.
 */
package app.sharedconfig;

import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.reactivex.rxjava3.core.SingleEmitter;

import java.util.Objects;


public final class CompletionListener implements OnCompleteListener {

    public final int kind;
    public final Object target;
    public final Object value;

    public CompletionListener(int kind, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onComplete(Task task) {
        switch (kind) {
            case 0: {
                SingleEmitter listener = (SingleEmitter) target;
                FirebaseRemoteConfig remoteConfig = (FirebaseRemoteConfig) value;
                if (task.isSuccessful()) {
                    ((SingleEmitter) listener).onSuccess(new FirebaseSharedConfig(remoteConfig));
                } else {
                    SingleEmitter callback = (SingleEmitter) listener;
                    // The error is delivered only while callback.isDisposed() returns false.
                    if (!callback.isDisposed()) {
                        Exception exception = task.getException();
                        // A cancelled task reports no exception, so requireNonNull throws
                        // NullPointerException here instead of signalling the emitter.
                        Objects.requireNonNull(exception);
                        callback.onError(exception);
                    }
                }
                break;
            }
            // Every other kind ignores the completed task.
            default: {
                break;
            }
        }
    }
}
