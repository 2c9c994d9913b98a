/*
 * Copies a media format's language and label onto a TvTrackInfo builder, skipping null or empty
 * values so the builder keeps what it had, and applies the label only on API 23 and above through
 * the compat helper.
 */
package app.tvinput;

import android.media.tv.TvTrackInfo;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.exoplayer2.Format;

import compat.TvTrackInfoCompat;

public final class TrackInfoUtils {

    public static void applyTrackMetadata(TvTrackInfo.Builder builder, Format metadata) {
        if (!TextUtils.isEmpty(metadata.language)) {
            builder.setLanguage(metadata.language);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!TextUtils.isEmpty(metadata.label)) {
                TvTrackInfoCompat.setLabel(builder, metadata.label);
            }
        }
    }
}
