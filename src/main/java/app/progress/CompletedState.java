/*
 * TimedState variant with count and timestamp; ProgressCounters.add ignores it.
 */
package app.progress;

public final class CompletedState extends TimedState {
    public CompletedState(int count, long updatedAt) {
        super(count, updatedAt);
    }
}
