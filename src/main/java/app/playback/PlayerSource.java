/*
 * Immutable description of a media source: an int index reported as the stream type, the URI, the
 * OkHttp headers and optional DRM info. The URI and headers are required. drmInfo may be null, and
 * equals and hashCode treat a null value as matching only another null. Equality accepts any
 * MediaSourceInfo and compares through its getters.
 */
package app.playback;

import android.net.Uri;

import okhttp3.Headers;

public final class PlayerSource extends MediaSourceInfo {
    public final int index;
    public final Uri src;
    public final Headers headers;
    public final DrmInfo drmInfo;

    public PlayerSource(int index, Uri src, Headers headers, DrmInfo drmInfo) {
        this.index = index;
        if (src == null) {
            throw new NullPointerException("Null src");
        }
        this.src = src;
        if (headers == null) {
            throw new NullPointerException("Null headers");
        }
        this.headers = headers;
        this.drmInfo = drmInfo;
    }

    @Override
    public DrmInfo getDrmInfo() {
        return drmInfo;
    }

    @Override
    public Headers getHeaders() {
        return headers;
    }

    @Override
    public Uri getUri() {
        return src;
    }

    @Override
    public int getStreamType() {
        // getStreamType returns the index field, and equals compares that field against another
        // source's stream type.
        return index;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof MediaSourceInfo) {
            MediaSourceInfo that = (MediaSourceInfo) o;
            return index == that.getStreamType()
                    && src.equals(that.getUri())
                    && headers.equals(that.getHeaders())
                    && (drmInfo == null ? that.getDrmInfo() == null : drmInfo.equals(that.getDrmInfo()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = (((index ^ 1000003) * 1000003 ^ src.hashCode()) * 1000003 ^ headers.hashCode()) * 1000003;
        // A null drmInfo contributes 0 to the final XOR, which keeps the hash consistent with the
        // null-aware equals.
        return h ^ (drmInfo == null ? 0 : drmInfo.hashCode());
    }
}
