/*
 * Counted as removed channels; its count is always 0.
 */
package app.progress;

public final class ProgressDoneEvent extends ProgressEvent {
    public ProgressDoneEvent(int what, String name) {
        super(what, 0, name);
    }
}
