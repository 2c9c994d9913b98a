/*
 * Counted as added channels; its count adds to catch-up channels.
 */
package app.progress;

public final class ProgressWithCountEvent extends ProgressEvent {
    public ProgressWithCountEvent(int type, int count, String channelDisplayName) {
        super(type, count, channelDisplayName);
    }
}
