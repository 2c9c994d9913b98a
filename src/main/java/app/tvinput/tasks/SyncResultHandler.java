/*
 * Ends the timing of one playlist sync and sends its result to the analytics hub as a
 * PlaylistInstalled event. The constructor captures everything the event needs apart from the
 * outcome. accept then stops the stopwatch and works out the duration and the time since the
 * previous installation. It also takes success and stats from the kind.
 */
package app.tvinput.tasks;

import android.net.Uri;

import analytics.Analytics;

import app.events.AutoUpdate;
import app.events.PlaylistInstalled;
import app.playlist.PlaylistSettings;
import app.playlist.install.ChannelStats;
import app.playlist.install.InstallationInfo;
import app.util.Stopwatch;

import com.google.common.collect.ImmutableList;

import io.reactivex.rxjava3.functions.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports the outcome of one playlist sync as a PlaylistInstalled event: kind 0 takes the stats of
 * the finished installation, any other kind the error that ended it. The time since the last update
 * is -1 when no installation was stored before.
 */
public final class SyncResultHandler implements Consumer {

    public static final Logger LOG = LoggerFactory.getLogger("SyncResultHandler");

    public final Stopwatch watch;
    public final Uri playlistUri;
    public final PlaylistSettings settings;
    public final ImmutableList tvgs;
    public final InstallationInfo previous;
    public final AutoUpdate autoUpdate;
    public final int kind;

    public SyncResultHandler(Stopwatch watch, Uri playlistUri, PlaylistSettings settings, ImmutableList tvgs,
                             InstallationInfo previous, AutoUpdate autoUpdate, int kind) {
        this.watch = watch;
        this.playlistUri = playlistUri;
        this.settings = settings;
        this.tvgs = tvgs;
        this.previous = previous;
        this.autoUpdate = autoUpdate;
        this.kind = kind;
    }

    @Override
    public void accept(Object o) {
        // The watch is stopped before it is read, so the duration covers the sync up to its
        // outcome, not the logging and dispatch below.
        watch.stop();
        long durationMs = watch.elapsedMillis();
        // For example, a previous installation updated 60000 ms before now gives 60000; updatedAt
        // is read on the same clock as currentTimeMillis.
        long sinceLastUpdateMs = previous == null ? -1L : System.currentTimeMillis() - previous.updatedAt();
        boolean success;
        ChannelStats stats;
        switch (kind) {
            case 0:
                success = true;
                stats = (ChannelStats) o;
                break;
            default:
                // With one placeholder and a trailing Throwable, SLF4J prints the duration and
                // logs the error with its stack trace.
                LOG.debug("Sync of the playlist failed after {} ms", durationMs, (Throwable) o);
                success = false;
                stats = null;
                break;
        }
        Analytics.hub().dispatch(new PlaylistInstalled(playlistUri.toString(), settings, tvgs, success,
                durationMs, sinceLastUpdateMs, stats, autoUpdate));
    }
}
