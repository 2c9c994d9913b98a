/*
 * Abstract type with a single accessor returning a String title.
 */
package app.events;

public abstract class TitleSource {

    public abstract String getTitle();
}
