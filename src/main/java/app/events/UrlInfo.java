package app.events;

/**
 * Accessor-only base with no state and no equality of its own.
 */
public abstract class UrlInfo {

    public abstract String getUrl();

    public abstract String getTitle();
}
