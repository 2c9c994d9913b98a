package app.events;

/**
 * Abstract counts of a finished TV session and its duration. TvSessionStopped compares against any
 * subclass.
 */
public abstract class TvSessionState {

    public abstract int getBuffering();

    public abstract long getDurationMs();

    public abstract int getErrors();

    public abstract int getLoadRetries();

    public abstract int getRecovers();

    public abstract int getTuned();

    public abstract int getWatched();
}
