package app.progress;

/**
 * Time in milliseconds spent downloading a source.
 */
public final class DownloadTimeEvent implements ChannelEvent {

    public final long durationMs;

    public DownloadTimeEvent(long durationMs) {
        this.durationMs = durationMs;
    }
}
