package app.progress;

/**
 * Progress of one channel batch: the number of channels the batch handled (what), a second count
 * whose meaning depends on the subclass (count), and the name of the last channel handled.
 */
public abstract class ProgressEvent implements ChannelEvent {

    public final int what;
    public final int count;
    public final String name;

    public ProgressEvent(int what, int count, String name) {
        this.what = what;
        this.count = count;
        this.name = name;
    }
}
