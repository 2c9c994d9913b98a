package app.progress;

import app.tvinput.actions.ParseStats;

/**
 * A parse ended with warnings; the errors of stats are the warnings.
 */
public final class WarningEvent implements ChannelEvent {

    public final ParseStats stats;

    public WarningEvent(ParseStats stats) {
        this.stats = stats;
    }
}
