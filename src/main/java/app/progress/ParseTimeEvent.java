package app.progress;

/**
 * Time in milliseconds spent parsing a source.
 */
public final class ParseTimeEvent implements ChannelEvent {

    public final long durationMs;

    public ParseTimeEvent(long durationMs) {
        this.durationMs = durationMs;
    }
}
