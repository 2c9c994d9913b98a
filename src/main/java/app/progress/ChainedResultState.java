/*
 * BaseResultState subclass that ProgressCounters tallies as removed previews instead.
 */
package app.progress;

import app.tvinput.actions.ActionDbResult;

public final class ChainedResultState extends BaseResultState {
    public ChainedResultState(ActionDbResult result) {
        super(result);
    }
}
