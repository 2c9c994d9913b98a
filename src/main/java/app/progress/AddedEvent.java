package app.progress;

/**
 * Channels that were added; count is added to the added counter.
 */
public final class AddedEvent extends CountEvent {

    public AddedEvent(int current, int processed, int count) {
        super(current, processed, count);
    }
}
