package app.playback3;

/**
 * Names the listener of the retries that {@link LoadErrorHandlingPolicy} schedules.
 */
public final class LoadRetryPolicy {

    private LoadRetryPolicy() {
    }

    /**
     * The same listener as {@link LoadErrorHandlingPolicy.RetryDelayListener}.
     */
    public interface RetryDelayListener extends LoadErrorHandlingPolicy.RetryDelayListener {
    }
}
