/*
 * Counted as unsupported channels; its count is always 0.
 */
package app.progress;

public final class ProgressSingleEvent extends ProgressEvent {
    public ProgressSingleEvent(int what, String name) {
        super(what, 0, name);
    }
}
