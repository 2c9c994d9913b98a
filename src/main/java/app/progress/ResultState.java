/*
 * Wraps an ActionDbResult whose per-channel added, updated and unchanged counts and removed total
 * ProgressCounters folds in.
 */
package app.progress;

import app.tvinput.actions.ActionDbResult;
import app.tvinput.actions.StatsHolder;

public final class ResultState implements ChannelEvent {
    public final StatsHolder source;

    public ResultState(ActionDbResult result) {
        this.source = result;
    }
}
