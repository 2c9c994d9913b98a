package exceptions;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Searches an error's cause chain.
 */
public final class ExceptionHelper {

    private ExceptionHelper() {
    }

    /**
     * The first throwable in the chain, the error itself included, that is an instance of type
     * (subclasses match); null if there is none.
     */
    public static <T extends Throwable> T findCause(Throwable error, Class<T> type) {
        return ExceptionUtils.throwableOfType(error, type);
    }
}
