package app.events;

/**
 * Abstract read-only view of a playback record: title, path, start and end times, and a count.
 */
public abstract class PlaybackStats {

    public abstract String getTitle();

    public abstract String getPath();

    public abstract long getStartTime();

    public abstract long getEndTime();

    public abstract int getCount();
}
