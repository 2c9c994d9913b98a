/*
 * Holds one shared instance in INSTANCE; the class has no state of its own.
 */
package app.events;

public final class Defaults {
    public static final Defaults INSTANCE = new Defaults();
}
