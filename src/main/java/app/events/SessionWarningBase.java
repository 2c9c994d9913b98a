/*
 * Abstract type for a warning that carries one reason string, supplied by subclasses.
 */
package app.events;

abstract public class SessionWarningBase {

    public abstract String getReason();


    /** Same as getReason(). */
    public final String reason() {
        return getReason();
    }
}
