/*
 * Counted as invalid channels; its count is always 0.
 */
package app.progress;

public final class ProgressOnlyEvent extends ProgressEvent {
    public ProgressOnlyEvent(int what, String name) {
        super(what, 0, name);
    }
}
