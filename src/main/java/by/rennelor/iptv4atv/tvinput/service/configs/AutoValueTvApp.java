/*
 * Immutable TvApp settings made of two flags, an aspect-ratio int and two Uri values. equals
 * accepts any TvApp and compares through its getters. hashCode combines the same five values in
 * the same order, so the two agree.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import android.net.Uri;

import java.util.Objects;

/**
 * The two URIs may be null; the TvApp adapter writes them only when set.
 */
public final class AutoValueTvApp extends PreviewsConfig.Sticky.TvApp {

    public final boolean enabled;
    public final boolean keepWithOthers;
    public final Uri posterArtUri;
    public final int posterArtAspectRatio;
    public final Uri intentUri;

    /**
     * No argument is checked, so every field holds what the caller passes, including null Uris.
     */
    public AutoValueTvApp(boolean enabled, boolean keepWithOthers, Uri posterArtUri, int posterArtAspectRatio,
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
        }
        // The Uris go through Objects.equals because either side may be null; the flags and the
        // int compare with ==.
        if (o instanceof PreviewsConfig.Sticky.TvApp) {
            PreviewsConfig.Sticky.TvApp that = (PreviewsConfig.Sticky.TvApp) o;
            return enabled == that.isEnabled()
                    && keepWithOthers == that.isKeepWithOthers()
                    && Objects.equals(posterArtUri, that.getPosterArtUri())
                    && posterArtAspectRatio == that.getPosterArtAspectRatio()
                    && Objects.equals(intentUri, that.getIntentUri());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and applies the 1000003 multiply-then-XOR chain over the five fields. A null
        // Uri adds 0, so equal values with null Uris still hash the same.
        int h$ = 1;
        h$ *= 1000003;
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
        // Null Uris print as "null" through string concatenation.
        return "TvApp{"
                + "enabled=" + enabled + ", "
                + "keepWithOthers=" + keepWithOthers + ", "
                + "posterArtUri=" + posterArtUri + ", "
                + "posterArtAspectRatio=" + posterArtAspectRatio + ", "
                + "intentUri=" + intentUri
                + "}";
    }
}
