package app.progress;

/**
 * Channels that were unchanged; count is added to the unchanged counter.
 */
public final class UnchangedEvent extends CountEvent {

    public UnchangedEvent(int current, int processed, int count) {
        super(current, processed, count);
    }
}
