/*
 * Event carrying only a count; ProgressCounters.add has no branch for it.
 */
package app.progress;

public final class CountState implements ChannelEvent {
    public final int count;

    public CountState(int count) {
        this.count = count;
    }
}
