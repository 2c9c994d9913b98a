package app.progress;

/**
 * Channels that were failed; count is added to the failed counter.
 */
public final class FailedEvent extends CountEvent {

    public FailedEvent(int current, int processed, int count) {
        super(current, processed, count);
    }
}
