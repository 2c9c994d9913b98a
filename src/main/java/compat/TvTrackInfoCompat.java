package compat;

import android.media.tv.TvTrackInfo;

/**
 * TvTrackInfo builder calls of API 23 (M), kept apart so older releases never load them.
 */
public final class TvTrackInfoCompat {

    public static void setLabel(TvTrackInfo.Builder builder, CharSequence label) {
        builder.setDescription(label);
    }

    public static void applyPixelAspectRatio(TvTrackInfo.Builder builder, float pixelAspectRatio) {
        builder.setVideoPixelAspectRatio(pixelAspectRatio);
    }
}
