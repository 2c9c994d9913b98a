package app.progress;

/**
 * Channels that were updated; count is added to the updated counter.
 */
public final class UpdatedEvent extends CountEvent {

    public UpdatedEvent(int current, int processed, int count) {
        super(current, processed, count);
    }
}
