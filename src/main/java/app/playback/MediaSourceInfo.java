/*
 * Describes a playable source (stream type, URI, request headers and optional DRM) and builds
 * PlayerSource instances from these parts. create rejects URIs that already carry headers inside
 * the URL, so headers travel only in the separate Headers object. toString gives a log form that
 * masks the URI, lists headers only when there are any and shows DRM only when it is set.
 */
package app.playback;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

import org.jetbrains.annotations.NotNull;

import app.common.CommonUtils;
import stream.StreamTypeUtils;
import fileaccess.UriMasker;
import work.impl.MiscUtils;
import by.rennelor.uri.UriUtils;
import okhttp3.Headers;

@AutoValue
public abstract class MediaSourceInfo {

    @Nullable
    public abstract DrmInfo getDrmInfo();

    @NotNull
    public abstract Headers getHeaders();

    @NotNull
    public abstract Uri getUri();

    public abstract int getStreamType();

    public static PlayerSource create(
            int streamType,
            @NotNull Uri uri,
            @NotNull Headers headers,
            @Nullable DrmInfo drmInfo
    ) {
        try {
            // parseUrlWithHeaders returns non-null when the URL embeds headers, and that case
            // fails the argument check. A URL that cannot be parsed is rethrown as
            // IllegalArgumentException too, so callers see one exception type.
            CommonUtils.checkArgument(UriUtils.parseUrlWithHeaders(uri.toString()) == null, "Url %s has embedded headers", uri);
        } catch (UriUtils.BadUrlException e) {
            throw new IllegalArgumentException(e);
        }

        return new PlayerSource(streamType, uri, headers, drmInfo);
    }

    @NotNull
    @Override
    public final String toString() {
        Headers headers = getHeaders();
        DrmInfo drmInfo = getDrmInfo();

        StringBuilder result = new StringBuilder();
        result.append("MediaSourceInfo{")
                .append("streamType=").append(StreamTypeUtils.typeName(getStreamType())).append(", ")
                .append("src=").append(UriMasker.maskUri(getUri())).append(", ");

        String headersString;
        if (headers.size() == 0) {
            headersString = "";
        } else {
            // "name:value" pairs separated by "|"
            StringBuilder headerPairs = new StringBuilder();
            final int headerCount = headers.size();
            // With headers A=1 and B=2 this builds A:1|B:2, because the separator is skipped after
            // the last pair.
            for (int headerIdx = 0; headerIdx != headerCount; ++headerIdx) {
                headerPairs.append(headers.name(headerIdx));
                headerPairs.append(":");
                headerPairs.append(headers.value(headerIdx));
                if (headerIdx != headerCount - 1) {
                    headerPairs.append("|");
                }
            }
            headersString = "headers=[" + headerPairs.toString() + "], ";
        }

        String drmInfoString = drmInfo != null ? "drm=" + drmInfo : "";

        return MiscUtils.appendStrings(result.append(headersString), drmInfoString, "}");
    }
}
