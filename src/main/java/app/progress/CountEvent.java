package app.progress;

/**
 * A step's count of channels: the channel being handled now (current), how many were processed by
 * the step (processed), and how many ended up in the subclass's outcome (count).
 */
public abstract class CountEvent implements ChannelEvent {

    public final int current;
    public final int processed;
    public final int count;

    public CountEvent(int current, int processed, int count) {
        this.current = current;
        this.processed = processed;
        this.count = count;
    }
}
