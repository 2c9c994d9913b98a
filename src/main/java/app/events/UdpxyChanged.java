/*
 * Immutable udpxy setting change, holding an enabled flag and a nullable url, exposed through
 * UdpxyStatus and used for equality and hashing.
 */
package app.events;

public final class UdpxyChanged extends UdpxyStatus {

    public final boolean enabled;
    public final String url;

    /**
     * Parameters come url first while the fields are declared enabled first; each is stored as
     * given.
     */
    public UdpxyChanged(String url, boolean enabled) {
        this.enabled = enabled;
        this.url = url;
    }

    @Override public final boolean isEnabled() { return enabled; }
    @Override public final String getUrl() { return url; }

    @Override public final boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof UdpxyStatus) {
            UdpxyStatus that = (UdpxyStatus) obj;
            return (this.enabled == that.isEnabled())
                && ((this.url == null) ? (that.getUrl() == null) : this.url.equals(that.getUrl()));
        }
        return false;
    }
    /**
     * true contributes 1231 and false 1237 before the url hash, so the flag alone changes the
     * result even when url is null.
     */
    @Override public final int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (enabled ? 1231 : 1237);
        h$ *= 1000003;
        h$ ^= (url == null) ? 0 : url.hashCode();
        return h$;
    }
    @Override public final String toString() {
        return "UdpxyChanged{"
            + "enabled=" + enabled + ", "
            + "url=" + url
            + "}";
    }
}
