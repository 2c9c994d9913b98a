/*
 * Counted as updated channels; its count adds to catch-up channels.
 */
package app.progress;

public final class ProgressPairEvent extends ProgressEvent {
    public ProgressPairEvent(int what, int arg, String channelName) {
        super(what, arg, channelName);
    }
}
