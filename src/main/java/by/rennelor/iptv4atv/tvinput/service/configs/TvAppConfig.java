/*
 * Immutable settings for a TvApp entry of the sticky previews config: an enabled flag, a
 * keepWithOthers flag, a poster art URI with its aspect ratio value, and an intent URI. Values
 * come only through the constructor, with no builder or validation, so both URIs may be null.
 * equals accepts any PreviewsConfig.Sticky.TvApp through its getters, and hashCode mixes the same
 * five values in declaration order.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import android.net.Uri;

public final class TvAppConfig extends PreviewsConfig.Sticky.TvApp {

    public final boolean  enabled;
    public final boolean  keepWithOthers;
    public final Uri      posterArtUri;
    /**
     * Kept as a raw int and compared by value; no range is checked here.
     */
    public final int      posterArtAspectRatio;
    public final Uri      intentUri;

    public TvAppConfig(boolean enabled,
                       boolean keepWithOthers,
                       Uri posterArtUri,
                       int posterArtAspectRatio,
                       Uri intentUri) {
        this.enabled = enabled;
        this.keepWithOthers = keepWithOthers;
        this.posterArtUri = posterArtUri;
        this.posterArtAspectRatio = posterArtAspectRatio;
        this.intentUri = intentUri;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isKeepWithOthers() {
        return keepWithOthers;
    }

    @Override
    public Uri getPosterArtUri() {
        return posterArtUri;
    }

    @Override
    public int getPosterArtAspectRatio() {
        return posterArtAspectRatio;
    }

    @Override
    public Uri getIntentUri() {
        return intentUri;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof PreviewsConfig.Sticky.TvApp) {
            PreviewsConfig.Sticky.TvApp that = (PreviewsConfig.Sticky.TvApp) o;
            // Both URIs are compared null-safely, so two configs whose posterArtUri is null match
            // on that field.
            return enabled == that.isEnabled()
                    && keepWithOthers == that.isKeepWithOthers()
                    && (posterArtUri == null ? that.getPosterArtUri() == null
                    : posterArtUri.equals(that.getPosterArtUri()))
                    && posterArtAspectRatio == that.getPosterArtAspectRatio()
                    && (intentUri == null ? that.getIntentUri() == null
                    : intentUri.equals(that.getIntentUri()));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        // Booleans hash to 1231 or 1237, the same constants Boolean.hashCode uses, before the
        // usual multiply-by-1000003 step.
        h$ ^= enabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= keepWithOthers ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= (posterArtUri == null) ? 0 : posterArtUri.hashCode();
        h$ *= 1000003;
        h$ ^= posterArtAspectRatio;
        h$ *= 1000003;
        h$ ^= (intentUri == null) ? 0 : intentUri.hashCode();
        return h$;
    }

    @Override
    public String toString() {
        return "TvApp{"
                + "enabled=" + enabled + ", "
                + "keepWithOthers=" + keepWithOthers + ", "
                + "posterArtUri=" + posterArtUri + ", "
                + "posterArtAspectRatio=" + posterArtAspectRatio + ", "
                + "intentUri=" + intentUri
                + "}";
    }
}
