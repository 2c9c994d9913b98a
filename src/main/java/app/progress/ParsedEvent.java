package app.progress;

import app.tvinput.actions.ParseStats;

/**
 * A parse finished; stats holds its sizes, duration and errors.
 */
public final class ParsedEvent implements ChannelEvent {

    public final ParseStats stats;

    public ParsedEvent(ParseStats stats) {
        this.stats = stats;
    }
}
