/*
 * Abstract pair of String accessors returning an id and a name.
 */
package app.events;

public abstract class IdSource {

    public abstract String getId();

    public abstract String getName();
}
