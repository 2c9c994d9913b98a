/*
 * Provides a Task continuation that ignores the finished task and returns the result of
 * getContext() on field c of the functions object. The getClass() calls on the functions object
 * and the token client only make a null in either throw NullPointerException first. Mode is
 * stored, but every mode takes the same path.
 */
package app.appcheck;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class ResultContinuation implements Continuation {
    public final int mode;

    public final com.google.firebase.functions.a_2 functions;

    public final TokenClient callable;

    public ResultContinuation(com.google.firebase.functions.a_2 functions, TokenClient callable, int mode) {
        this.mode = mode;
        this.functions = functions;
        this.callable = callable;
    }

    @Override
    public final Object then(Task task) {
        int cnt;
        cnt = mode;
        TokenClient callable = this.callable;
        com.google.firebase.functions.a_2 funcs = functions;
        switch (cnt) {
            case 0:
                funcs.getClass();
                callable.getClass();

                return funcs.c.getContext();
            default:
                funcs.getClass();
                callable.getClass();

                return funcs.c.getContext();
        }
    }
}
