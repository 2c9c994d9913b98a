package app.events;

/**
 * A source entry that can be switched on and off; disabled entries are filtered out.
 */
public abstract class SourceEntry {

    public abstract boolean isEnabled();
}
