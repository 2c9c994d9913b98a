package app.progress;

import app.tvinput.actions.ParseStats;

/**
 * A parse recovered from errors; the errors of stats are the recovered ones.
 */
public final class RecoveredEvent implements ChannelEvent {

    public final ParseStats stats;

    public RecoveredEvent(ParseStats stats) {
        this.stats = stats;
    }
}
