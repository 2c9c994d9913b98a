package app.sharedconfig;

import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Objects;

import mh.d0_2;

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
            // On success, emits a FirebaseSharedConfig wrapping the same remote config instance.
            // On failure, emits the task's error.
            case 0: {
                d0_2 listener = (d0_2) target;
                qf.e_2 remoteConfig = (qf.e_2) value;
                if (task.isSuccessful()) {
                    ((bi.b_2.a_2) listener).c(new FirebaseSharedConfig(remoteConfig));
                } else {
                    bi.b_2.a_2 callback = (bi.b_2.a_2) listener;
                    // The error is delivered only while callback.a() returns false.
                    if (!callback.a()) {
                        Exception exception = task.getException();
                        // A cancelled task has no exception, so this throws NullPointerException
                        // in that case.
                        Objects.requireNonNull(exception);
                        callback.b(exception);
                    }
                }
                break;
            }
            default: {
                af.h_2 intentService = (af.h_2) target;
                Intent intent = (Intent) value;
                intentService.a(intent);
                break;
            }
        }
    }
}
