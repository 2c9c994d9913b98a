/*
 * Counted as unchanged channels; its count adds to the catch-up channels.
 */
package app.progress;

public final class ProgressCountEvent extends ProgressEvent {
    public ProgressCountEvent(int what, int count, String name) {
        super(what, count, name);
    }
}
