/*
 * Relays a finished Play services Task to a SingleEmitter, chosen by kind. Kind 0 passes on the
 * Boolean from a Remote Config activate() call. Kind 1 passes on an FCM token and logs it masked.
 * Any other kind passes on an instance id and logs it. On failure, every kind signals the task's
 * exception only if the emitter is not yet disposed.
 */
package app.sharedconfig;

import by.rennelor.fcm.FcmManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import io.reactivex.rxjava3.core.SingleEmitter;

import java.util.Objects;


public final class ResultCompleteListener implements OnCompleteListener {

    public final int kind;
    public final SingleEmitter listener;

    public ResultCompleteListener(SingleEmitter emitter, int kind) {
        this.kind = kind;
        this.listener = emitter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onComplete(Task task) {
        switch (kind) {
            case 0: {
                if (task.isSuccessful()) {
                    Boolean result = (Boolean) task.getResult();
                    ((SingleEmitter) listener).onSuccess(result);
                } else {
                    SingleEmitter callback = (SingleEmitter) listener;
                    // For emitters from Single.create, an error sent after disposal would go to
                    // RxJavaPlugins.onError, so this check keeps it from the global error handler.
                    if (!callback.isDisposed()) {
                        Exception exception = task.getException();
                        // A cancelled task has no exception, making requireNonNull throw
                        // NullPointerException from the listener.
                        Objects.requireNonNull(exception);
                        callback.onError(exception);
                    }
                }
                break;
            }
            case 1: {
                if (task.isSuccessful()) {
                    String result = (String) task.getResult();
                    // The token is checked non-null before logging, so maskToken never receives
                    // null.
                    Objects.requireNonNull(result);
                    FcmManager.LOG.debug("Got FCM token: {}", FcmManager.maskToken(result));
                    ((SingleEmitter) listener).onSuccess(result);
                } else {
                    // Kinds 1 and others log the failure even when callback.isDisposed() is true and
                    // nothing is delivered. Kind 0 does not log.
                    Exception exception = task.getException();
                    Objects.requireNonNull(exception);
                    FcmManager.LOG.error("Failed to retrieve FCM token.\n", exception);
                    SingleEmitter callback = (SingleEmitter) listener;
                    if (!callback.isDisposed()) {
                        callback.onError(exception);
                    }
                }
                break;
            }
            default: {
                if (task.isSuccessful()) {
                    String result = (String) task.getResult();
                    Objects.requireNonNull(result);
                    // Unlike the token, the id is logged as is.
                    FcmManager.LOG.debug("Got iid: {}", result);
                    ((SingleEmitter) listener).onSuccess(result);
                } else {
                    Exception exception = task.getException();
                    Objects.requireNonNull(exception);
                    FcmManager.LOG.error("Failed to retrieve IID.\n", exception);
                    SingleEmitter callback = (SingleEmitter) listener;
                    if (!callback.isDisposed()) {
                        callback.onError(exception);
                    }
                }
                break;
            }
        }
    }
}
