/*
 * Wraps an ActionDbResult whose removed count ProgressCounters adds to removed recordings.
 */
package app.progress;

import app.tvinput.actions.ActionDbResult;
import app.tvinput.actions.StatsHolder;

public final class ResultWrapper implements ChannelEvent {
    public final StatsHolder source;

    public ResultWrapper(ActionDbResult result) {
        this.source = result;
    }
}
