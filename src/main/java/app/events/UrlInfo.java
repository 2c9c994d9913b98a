package app.events;

/**
 * Accessor-only base with no state and no equality of its own.
 */
public abstract class UrlInfo {

    public abstract String getUrl();

    public abstract String getTitle();

    /** The kind of sign-in, which is the title. */
    public final String userAgent() {
        return getTitle();
    }

    /** The user id, which is the url. */
    public final String hackUserId() {
        return getUrl();
    }
}
