/*
 * Sign-in record whose title is always the constant anonymous and whose url holds the given uid.
 * It compares with any UrlInfo by title and url.
 */
package app.events;

public final class SignIn extends UrlInfo {

    /**
     * Only the uid varies between instances, so two SignIn objects are equal exactly when their
     * uids are equal or both null.
     */
    public SignIn(String uid) {
        title = "anonymous";
        url = uid;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final String getUrl() {
        return url;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof UrlInfo) {
            UrlInfo that = (UrlInfo) other;
            String thatTitle = that.getTitle();
            return this.title.equals(thatTitle)
                && (this.url == null
                    ? that.getUrl() == null
                    : this.url.equals(that.getUrl()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h = 1000003;
        h ^= title.hashCode();
        h *= 1000003;
        h ^= this.url == null ? 0 : this.url.hashCode();
        return h;
    }

    @Override
    public final String toString() {
        // The output labels the title field as authKind and the url field as userId.
        return "SignIn{"
            + "authKind=" + title + ", "
            + "userId=" + this.url
            + "}";
    }

    public final String title;
    public final String url;
}
