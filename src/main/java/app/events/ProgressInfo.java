/*
 * Abstract accessors for a long progress value and a String label.
 */
package app.events;

public abstract class ProgressInfo {

    public abstract long getProgress();

    public abstract String getLabel();
}
