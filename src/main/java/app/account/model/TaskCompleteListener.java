package app.account.model;


import androidx.annotation.NonNull;

import by.rennelor.iptv4atv.account.UserAccount;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;


import io.reactivex.rxjava3.core.ObservableEmitter;
import com.google.firebase.firestore.DocumentSnapshot;

/**
 * Reacts to a finished task in one of several ways, picked by kind.
 */
public final class TaskCompleteListener implements OnCompleteListener {

    /**
     * The type of target depends on kind: ObservableEmitter for 0. A mismatch fails the cast.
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
                UserAccount.onAccountSnapshot((ObservableEmitter) target,
                        task.isSuccessful() ? (DocumentSnapshot) task.getResult() : null,
                        !task.isSuccessful() ? task.getException() : null);
                return;
        }
    }
}
