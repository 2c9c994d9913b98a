/*
 * TimedState variant with count and timestamp; no ProgressCounters branch matches it.
 */
package app.progress;

public final class StoppedState extends TimedState {
    public StoppedState(int count, long updatedAt) {
        super(count, updatedAt);
    }
}
