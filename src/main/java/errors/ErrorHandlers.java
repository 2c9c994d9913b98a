package errors;

import io.reactivex.rxjava3.functions.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Error consumers that only look at an error on its way, e.g. before a retry. Kind 27 logs a
 * failure of the debug overlay's state stream, which the overlay then resubscribes to.
 */
public final class ErrorHandlers implements Consumer<Throwable> {

    public static final Logger LOG = LoggerFactory.getLogger("ErrorHandlers");

    public final int kind;

    public ErrorHandlers(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Throwable error) {
        switch (kind) {
            case 27:
                LOG.warn("Debug overlay state failed, resubscribing\n", error);
                return;
            default:
                throw new IllegalStateException("Unknown handler kind " + kind);
        }
    }
}
