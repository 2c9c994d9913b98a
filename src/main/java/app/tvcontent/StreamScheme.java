package app.tvcontent;

/**
 * The DRM of a stream: the scheme index as Artwork's type and the license key (a license server
 * url) as its url, which may be null. Equality goes through those getters, like DimensionsValue.
 */
public final class StreamScheme extends Artwork {

    public final int scheme;
    public final String licenseKey;

    public StreamScheme(int scheme, String licenseKey) {
        this.scheme = scheme;
        this.licenseKey = licenseKey;
    }

    @Override
    public String getUrl() {
        return licenseKey;
    }

    @Override
    public int getType() {
        return scheme;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o instanceof Artwork) {
            Artwork that = (Artwork) o;
            return (this.scheme == that.getType())
                    && (this.licenseKey == null ? that.getUrl() == null : this.licenseKey.equals(that.getUrl()));
        }

        return false;
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= scheme;
        h$ *= 1000003;
        h$ ^= (licenseKey == null) ? 0 : licenseKey.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        return "Drm{scheme=" + scheme + ", licenseKey=" + licenseKey + "}";
    }
}
