/*
 * A marker type with no state; INSTANCE gives one shared value to reuse.
 */
package app.events;

public final class Empty {
    public static final Empty INSTANCE = new Empty();
}
