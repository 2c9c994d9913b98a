package app.events;

/**
 * Abstract kind and reason pair, which SessionMemoryTrim compares against.
 */
public abstract class SessionTrimBase {

    public abstract String getKind();

    public abstract String getReason();
}
