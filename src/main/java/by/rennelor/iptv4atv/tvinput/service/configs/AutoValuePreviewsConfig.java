/*
 * Immutable PreviewsConfig holding one non-null Recent; its equals, hash and text all come from
 * that single value.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

public final class AutoValuePreviewsConfig extends PreviewsConfig {

    public final Recent recent;

    public AutoValuePreviewsConfig(Recent recent) {
        if (recent == null) {
            throw new NullPointerException("Null recent");
        }
        this.recent = recent;
    }

    @Override
    public Recent getRecent() {
        return recent;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any PreviewsConfig counts as equal when its getRecent() equals this one's, so an
        // instance of another subclass can match.
        if (o instanceof PreviewsConfig) {
            return recent.equals(((PreviewsConfig) o).getRecent());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 1000003 ^ recent.hashCode();
    }

    @Override
    public String toString() {
        return "PreviewsConfig{recent=" + recent + "}";
    }
}
