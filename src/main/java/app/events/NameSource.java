/*
 * Abstract pair of String accessors returning a name and a value.
 */
package app.events;

public abstract class NameSource {

    public abstract String getName();

    public abstract String getValue();
}
