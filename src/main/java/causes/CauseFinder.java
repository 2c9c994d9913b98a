package causes;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Searches an error's cause chain.
 */
public final class CauseFinder {

    private CauseFinder() {
    }

    /**
     * The first throwable in the chain, the error itself included, that is an instance of type
     * (subclasses match); null if there is none.
     */
    public static Throwable find(Throwable error, Class<? extends Throwable> type) {
        return ExceptionUtils.throwableOfType(error, type);
    }
}
