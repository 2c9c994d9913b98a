/*
 * Abstract description of a media item: its Uri, a long timestamp and a playlist overview format.
 */
package app.events;

import android.net.Uri;
import app.playlist.PlaylistOverviewBase;

public abstract class MediaItem {
    public abstract Uri uri();
    public abstract long timestamp();
    public abstract PlaylistOverviewBase format();
}
