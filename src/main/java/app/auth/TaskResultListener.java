/*
 * Completes an RxJava Completable emitter from a finished Firebase task, and kind chooses how the
 * outcome is handled. Kind 0 also sends a sign-in analytics event. Kind 1 hands everything to
 * BugReporter. Kinds 2 and 3 pass the result straight through. Any other kind treats an
 * already-registered instance ID as success.
 */
package app.auth;

import com.google.firebase.auth.AuthResult;

import by.rennelor.bugreport.BugReporter;
import by.rennelor.fcm.FcmManager;
import by.rennelor.fcm.InstanceIdRegistrationException;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.functions.FirebaseFunctionsException;

import app.events.SignIn;

import java.util.Objects;

import org.slf4j.Logger;

import io.reactivex.rxjava3.core.CompletableEmitter;

import analytics.Analytics;


import app.sharedconfig.FirebaseSharedConfig;

/**
 * Forwards results of Firebase tasks to completion emitters; {@code kind} selects the use case.
 */
public final class TaskResultListener implements OnCompleteListener {

    public final CompletableEmitter callback;
    public final int kind;

    public TaskResultListener(CompletableEmitter callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    /**
     * Only kinds 0 to 3 get their own branch; every other value takes the default branch. Kinds 0,
     * 2, 3 and the default cast callback to CompletableEmitter, so any other emitter type
     * fails here with ClassCastException.
     */
    @Override
    public final void onComplete(Task task) {
        switch (kind) {
            case 0: {

                // The event is sent before the emitter is signalled, on failure too, with a null
                // uid when the task failed; on success the result is read as an AuthResult.
                Analytics.hub().dispatch(
                        task.isSuccessful() ? new SignIn(((AuthResult) task.getResult()).getUser().getUid()) : new SignIn(null));

                if (task.isSuccessful()) {
                    ((CompletableEmitter) callback).onComplete();
                } else {
                    CompletableEmitter emitter = (CompletableEmitter) callback;
                    // Errors go only to an emitter that is still subscribed; a disposed one is
                    // skipped.
                    if (!emitter.isDisposed()) {
                        Exception exception = task.getException();
                        // A failed task that carries no exception still fails the emitter, with a
                        // fixed message.
                        emitter.onError(exception != null ? exception : new RuntimeException("Failed to authorize anonymously"));
                    }
                }
                break;
            }
            case 1: {
                // Kind 1 leaves both success and failure handling to BugReporter.
                BugReporter.onRegistrationComplete(callback, task);
                break;
            }
            case 2: {
                Logger logger = FirebaseSharedConfig.LOG;
                if (task.isSuccessful()) {
                    ((CompletableEmitter) callback).onComplete();
                } else {
                    CompletableEmitter emitter = (CompletableEmitter) callback;
                    if (!emitter.isDisposed()) {
                        // A failed task with no exception makes requireNonNull throw
                        // NullPointerException out of onComplete instead of signalling the
                        // emitter.
                        emitter.onError(Objects.requireNonNull(task.getException()));
                    }
                }
                break;
            }
            case 3: {
                Logger logger = FirebaseSharedConfig.LOG;
                if (task.isSuccessful()) {
                    ((CompletableEmitter) callback).onComplete();
                } else {
                    CompletableEmitter emitter = (CompletableEmitter) callback;
                    if (!emitter.isDisposed()) {
                        // Same handling as kind 2.
                        emitter.onError(Objects.requireNonNull(task.getException()));
                    }
                }
                break;
            }
            default: {
                Logger logger = FcmManager.LOG;
                if (task.isSuccessful()) {
                    logger.debug("Instance ID was registered successfully");
                    ((CompletableEmitter) callback).onComplete();
                } else {
                    Exception exception = task.getException();
                    // Here the exception is required before the disposed check, so a missing one
                    // throws even when the emitter is disposed.
                    Objects.requireNonNull(exception);
                    // A Firebase Functions ALREADY_EXISTS error counts as success: it is logged as
                    // a warning and the emitter completes.
                    if (exception instanceof FirebaseFunctionsException &&
                            ((FirebaseFunctionsException) exception).getCode() == FirebaseFunctionsException.Code.ALREADY_EXISTS) {

                        logger.warn("Instance ID is registered already");
                        ((CompletableEmitter) callback).onComplete();
                    } else {
                        CompletableEmitter emitter = (CompletableEmitter) callback;
                        if (!emitter.isDisposed()) {
                            // Any other failure is passed to InstanceIdRegistrationException and
                            // delivered only if the emitter is still subscribed.
                            emitter.onError(new InstanceIdRegistrationException(exception));
                        }
                    }
                }
            }
        }
    }
}
