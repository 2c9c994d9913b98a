package app.errors;

import com.google.android.exoplayer2.PlaybackException;

import io.reactivex.rxjava3.exceptions.OnErrorNotImplementedException;
import io.reactivex.rxjava3.exceptions.UndeliverableException;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutionException;

/**
 * Strips the wrappers that the player, RxJava and executors put around an error.
 */
public final class ThrowableUnwrapper {

    private ThrowableUnwrapper() {
    }

    /**
     * Returns the first throwable in the cause chain that is not a bare wrapper; null stays null.
     */
    public static Throwable unwrap(Throwable error) {
        Throwable result = error;
        while (result != null && result.getCause() != null && result.getCause() != result
                && (result instanceof PlaybackException
                || result instanceof ExecutionException
                || result instanceof InvocationTargetException
                || result instanceof UndeliverableException
                || result instanceof OnErrorNotImplementedException)) {
            result = result.getCause();
        }
        return result;
    }
}
