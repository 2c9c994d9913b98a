/*
 * Abstract type that exposes a single label string, supplied by subclasses.
 */
package app.events;

public abstract class Labeled {
    public abstract String label();
}
