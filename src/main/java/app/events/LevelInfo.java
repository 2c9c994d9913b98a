/*
 * Abstract accessors for a float level and its String label.
 */
package app.events;

public abstract class LevelInfo {

    public abstract float getLevel();

    public abstract String getLabel();
}
