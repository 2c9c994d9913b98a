package app.progress;

/**
 * Time in milliseconds spent matching programs to channels.
 */
public final class MatchTimeEvent implements ChannelEvent {

    public final long durationMs;

    public MatchTimeEvent(long durationMs) {
        this.durationMs = durationMs;
    }
}
