package localstats;

import android.content.Context;

import app.events.PlaylistInstalled;

/**
 * Counts the playlist installations on this device.
 */
public final class PlaylistStatsCollector extends StatsCollector {

    public PlaylistStatsCollector(Context context) {
        super(context, PlaylistInstalled.class, "playlist_installed");
    }
}
