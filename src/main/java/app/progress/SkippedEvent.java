package app.progress;

/**
 * Channels that were skipped; count is added to the skipped counter.
 */
public final class SkippedEvent extends CountEvent {

    public SkippedEvent(int current, int processed, int count) {
        super(current, processed, count);
    }
}
