package app.progress;

/**
 * Time in milliseconds spent inserting rows.
 */
public final class InsertTimeEvent implements ChannelEvent {

    public final long durationMs;

    public InsertTimeEvent(long durationMs) {
        this.durationMs = durationMs;
    }
}
