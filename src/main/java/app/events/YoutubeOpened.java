/*
 * Immutable event with a required url and an optional packageId, exposed through Heading as
 * subtitle() and title() respectively; equality and hashing use both.
 */
package app.events;

public final class YoutubeOpened extends Heading {

    public final String url;
    public final String packageId;

    public YoutubeOpened(String url, String packageId) {
        // A null url throws NullPointerException, which lets equals() and hashCode() call url
        // methods directly; packageId is stored as given.
        if (url == null) {
            throw new NullPointerException("Null url");
        }
        this.url = url;
        this.packageId = packageId;
    }

    @Override
    public final String title() {
        return packageId;
    }

    @Override
    public final String subtitle() {
        return url;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof Heading) {
            Heading that = (Heading) obj;
            return
                url.equals(that.subtitle())
                && ((packageId == null) ? (that.title() == null)
                    : packageId.equals(that.title()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= url.hashCode();
        h$ *= 1000003;
        h$ ^= (packageId == null) ? 0 : packageId.hashCode();
        return h$;
    }

    @Override
    public final String toString() {
        return "YoutubeOpened{"
            + "url=" + url + ", "
            + "packageId=" + packageId
            + "}";
    }
}
