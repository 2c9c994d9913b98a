package app.progress;

/**
 * Channels dropped before they reached a step; unlike a CountEvent it carries no position.
 */
public final class DroppedEvent implements ChannelEvent {

    public final int count;

    public DroppedEvent(int count) {
        this.count = count;
    }
}
