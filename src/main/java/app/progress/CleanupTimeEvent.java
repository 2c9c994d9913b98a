package app.progress;

/**
 * Time in milliseconds spent cleaning up old rows.
 */
public final class CleanupTimeEvent implements ChannelEvent {

    public final long durationMs;

    public CleanupTimeEvent(long durationMs) {
        this.durationMs = durationMs;
    }
}
