/*
 * Wraps an ActionDbResult; ProgressCounters adds its removed count to the purged programs.
 */
package app.progress;

import app.tvinput.actions.ActionDbResult;
import app.tvinput.actions.StatsHolder;

public class BaseResultState implements ChannelEvent {
    public final StatsHolder source;

    public BaseResultState(ActionDbResult result) {
        this.source = result;
    }
}
