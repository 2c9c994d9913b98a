/*
 * Abstract kind and reason pair. The final kind() and reason() methods forward to the abstract
 * getters, so subclasses supply only the getters.
 */
package app.events;

public abstract class SessionTrimBase {

    public abstract String getKind();

    public abstract String getReason();

    /** Same as getKind(). */
    public final String kind() {
        return getKind();
    }

    /** Same as getReason(). */
    public final String reason() {
        return getReason();
    }
}
