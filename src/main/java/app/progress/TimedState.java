/*
 * Base for events carrying a count and a millisecond timestamp; the constructor takes the count
 * first.
 */
package app.progress;

public abstract class TimedState implements ChannelEvent {
    public final long timestampMillis;
    public final int count;

    public TimedState(int count, long timestampMillis) {
        this.timestampMillis = timestampMillis;
        this.count = count;
    }
}
