package app.tvinput;

import android.media.tv.TvTrackInfo;
import android.os.Build;
import android.text.TextUtils;

import compat.TvTrackInfoCompat;

public final class TrackInfoUtils {

    public static void applyTrackMetadata(TvTrackInfo.Builder builder, w8.r_2 metadata) {
        // A null or empty language leaves the builder's language unset.
        if (!TextUtils.isEmpty(metadata.c)) {
            builder.setLanguage(metadata.c);
        }

        // Labels need API 23 (M). Older releases get only the language.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!TextUtils.isEmpty(metadata.b)) {
                TvTrackInfoCompat.setLabel(builder, metadata.b);
            }
        }
    }
}
