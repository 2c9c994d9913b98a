package app.progress;

/**
 * Channels that were removed; count is added to the removed counter.
 */
public final class RemovedEvent extends CountEvent {

    public RemovedEvent(int current, int processed, int count) {
        super(current, processed, count);
    }
}
