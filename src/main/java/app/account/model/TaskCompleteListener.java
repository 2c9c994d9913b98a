package app.account.model;

import android.content.Intent;

import androidx.annotation.NonNull;

import by.rennelor.iptv4atv.account.UserAccount;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.ScheduledFuture;

import intents.IntentHandler;
import intents.PendingSignal;
import io.reactivex.rxjava3.core.ObservableEmitter;
import snapshots.AutoValueSticky;

/**
 * Reacts to a finished task in one of several ways, picked by kind.
 */
public final class TaskCompleteListener implements OnCompleteListener {

    /**
     * The type of target depends on kind: ObservableEmitter for 0, Intent for 1,
     * PendingSignal.Request for 2, ScheduledFuture otherwise. A mismatch fails the cast.
     */
    public final int kind;
    public final Object target;

    public TaskCompleteListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onComplete(@NonNull Task task) {
        switch (kind) {
            case 0:
                // On success only the result is passed, and on failure only the exception. A
                // cancelled task passes null for both.
                UserAccount.onSnapshot((ObservableEmitter) target,
                        task.isSuccessful() ? (AutoValueSticky) task.getResult() : null,
                        !task.isSuccessful() ? task.getException() : null);
                return;
            case 1:
                IntentHandler.handle((Intent) target);
                return;
            case 2: {
                PendingSignal.Request request = (PendingSignal.Request) target;
                // trySetResult leaves an already completed request alone instead of throwing.
                request.result.trySetResult(null);
                return;
            }
            // cancel(false) does not interrupt a run that has already started.
            default: {
                ((ScheduledFuture) target).cancel(false);
            }
        }
    }
}
