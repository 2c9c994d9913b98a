/*
 * Abstract accessors for a watched channel: url, title, and watching and buffering times.
 */
package app.events;

public abstract class WatchingTvBase {

    public abstract long getBufferingMs();

    public abstract String getChannelTitle();

    public abstract String getUrl();

    public abstract long getWatchingMs();
}
