package app.tvinput.actions;

/**
 * Counts of one DB action for one channel (channelId -1 for an action over all channels).
 */
public abstract class ActionDbResult implements StatsHolder {

    public abstract long channelId();

    public abstract int added();

    public abstract int updated();

    public abstract int unchanged();

    public abstract int removed();

    public abstract int ignored();
}
