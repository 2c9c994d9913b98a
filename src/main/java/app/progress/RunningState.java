/*
 * TimedState variant with count and timestamp; ProgressCounters.add skips it.
 */
package app.progress;

public final class RunningState extends TimedState {
    public RunningState(int count, long updatedAt) {
        super(count, updatedAt);
    }
}
