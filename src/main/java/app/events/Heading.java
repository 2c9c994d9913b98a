/*
 * Abstract read-only pair of subtitle and title strings, supplied by subclasses.
 */
package app.events;

public abstract class Heading {
    public abstract String subtitle();
    public abstract String title();
}
