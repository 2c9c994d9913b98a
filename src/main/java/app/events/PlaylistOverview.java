/*
 * Immutable playlist summary under MediaItem: uri() gives the Android Uri, timestamp() gives
 * durationMs unchanged, and format() gives the optional PlaylistOverviewBase. equals() accepts any
 * MediaItem with matching values, and hashCode() folds the same three fields.
 */
package app.events;

import android.net.Uri;
import app.playlist.PlaylistOverviewBase;

public final class PlaylistOverview extends MediaItem {

    /**
     * Must be non-null for equals() and hashCode(), which dereference it; the constructor does not
     * check.
     */
    public final Uri url;
    public final long durationMs;
    public final PlaylistOverviewBase overview;

    public PlaylistOverview(Uri url, long durationMs, PlaylistOverviewBase overview) {
        this.url = url;
        this.durationMs = durationMs;
        this.overview = overview;
    }

    @Override
    public final long timestamp() {
        return durationMs;
    }

    @Override
    public final PlaylistOverviewBase format() {
        return overview;
    }

    @Override
    public final Uri uri() {
        return url;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof MediaItem) {
            MediaItem that = (MediaItem) obj;
            return
                this.url.equals(that.uri())
                && this.durationMs == that.timestamp()
                && ((this.overview == null) ? (that.format() == null)
                    : this.overview.equals(that.format()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // durationMs is folded into an int as its high 32 bits XOR its low 32 bits; a null
        // overview adds 0.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= url.hashCode();
        h$ *= 1000003;
        h$ ^= (int) (durationMs ^ (durationMs >>> 32));
        h$ *= 1000003;
        h$ ^= (overview == null) ? 0 : overview.hashCode();
        return h$;
    }

    @Override
    public final String toString() {
        return "PlaylistOverviewGenerated{"
            + "url=" + url + ", "
            + "durationMs=" + durationMs + ", "
            + "overview=" + overview
            + "}";
    }
}
