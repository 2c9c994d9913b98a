/*
 * TimedState variant holding count and timestamp; not counted by ProgressCounters.add.
 */
package app.progress;

public final class FailedState extends TimedState {
    public FailedState(int count, long updatedAt) {
        super(count, updatedAt);
    }
}
