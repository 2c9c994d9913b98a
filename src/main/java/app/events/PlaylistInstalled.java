/*
 * Immutable result of installing a playlist, reusing the ProgramDetails accessors: description()
 * gives playlistUrl, images() the settings, tags() the EPG url list, isLive() success, startSec()
 * durationMs, durationSec() sinceLastUpdateMs, rating() the ChannelStats and titles() the
 * autoUpdate Titles. The constructor rejects null for the first three reference fields, which
 * equals() and hashCode() then use without checks; stats and autoUpdate may be null. Equality
 * accepts any ProgramDetails with matching accessor values.
 */
package app.events;

import app.playlist.PlaylistSettingsBase;
import app.playlist.install.ChannelStats;
import com.google.common.collect.ImmutableList;

public final class PlaylistInstalled extends ProgramDetails {

    public final String playlistUrl;
    public final PlaylistSettingsBase playlistSettings;
    /**
     * An ImmutableList, so the stored list cannot be changed through this object, and its equals()
     * and hashCode() work element by element.
     */
    public final ImmutableList<String> epgUrls;
    public final boolean success;
    public final long durationMs;
    /**
     * startSec() and durationSec() return these millisecond values unchanged, with no unit
     * conversion.
     */
    public final long sinceLastUpdateMs;
    public final ChannelStats stats;
    /**
     * May be null; equals() and hashCode() treat null as a distinct value.
     */
    public final Titles autoUpdate;

    public PlaylistInstalled(
        String playlistUrl,
        PlaylistSettingsBase playlistSettings,
        ImmutableList<String> epgUrls,
        boolean success,
        long durationMs,
        long sinceLastUpdateMs,
        ChannelStats stats,
        Titles autoUpdate
    ) {
        // Checks run in field order, so when several arguments are null the exception names
        // playlistUrl first.
        if (playlistUrl == null) {
            throw new NullPointerException("Null playlistUrl");
        }
        this.playlistUrl = playlistUrl;
        if (playlistSettings == null) {
            throw new NullPointerException("Null playlistSettings");
        }
        this.playlistSettings = playlistSettings;
        if (epgUrls == null) {
            throw new NullPointerException("Null epgUrls");
        }
        this.epgUrls = epgUrls;
        this.success = success;
        this.durationMs = durationMs;
        this.sinceLastUpdateMs = sinceLastUpdateMs;
        this.stats = stats;
        this.autoUpdate = autoUpdate;
    }

    @Override
    public final Titles titles() {
        return autoUpdate;
    }

    @Override
    public final long startSec() {
        return durationMs;
    }

    @Override
    public final ImmutableList<String> tags() {
        return epgUrls;
    }

    @Override
    public final PlaylistSettingsBase images() {
        return playlistSettings;
    }

    @Override
    public final String description() {
        return playlistUrl;
    }

    @Override
    public final long durationSec() {
        return sinceLastUpdateMs;
    }

    @Override
    public final ChannelStats rating() {
        return stats;
    }

    @Override
    public final boolean isLive() {
        return success;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof ProgramDetails) {
            ProgramDetails that = (ProgramDetails) obj;
            return
                this.playlistUrl.equals(that.description())
                && this.playlistSettings.equals(that.images())
                && this.epgUrls.equals(that.tags())
                && this.success == that.isLive()
                && this.durationMs == that.startSec()
                && this.sinceLastUpdateMs == that.durationSec()
                && ((this.stats == null) ? (that.rating() == null)
                    : this.stats.equals(that.rating()))
                && ((this.autoUpdate == null) ? (that.titles() == null)
                    : this.autoUpdate.equals(that.titles()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= playlistUrl.hashCode();
        h$ *= 1000003;
        h$ ^= playlistSettings.hashCode();
        h$ *= 1000003;
        h$ ^= epgUrls.hashCode();
        h$ *= 1000003;
        h$ ^= (success ? 1231 : 1237);
        h$ *= 1000003;
        // Folds the long into an int as Long.hashCode() does: durationMs = 5 gives 5, and 2^32
        // gives 1, because its high word 1 is XORed onto a low word 0.
        h$ ^= (int) (durationMs ^ (durationMs >>> 32));
        h$ *= 1000003;
        h$ ^= (int) (sinceLastUpdateMs ^ (sinceLastUpdateMs >>> 32));
        h$ *= 1000003;
        h$ ^= (stats == null) ? 0 : stats.hashCode();
        h$ *= 1000003;
        h$ ^= (autoUpdate == null) ? 0 : autoUpdate.hashCode();
        return h$;
    }

    @Override
    public final String toString() {
        return "PlaylistInstalled{"
            + "playlistUrl=" + playlistUrl + ", "
            + "playlistSettings=" + playlistSettings + ", "
            + "epgUrls=" + epgUrls + ", "
            + "success=" + success + ", "
            + "durationMs=" + durationMs + ", "
            + "sinceLastUpdateMs=" + sinceLastUpdateMs + ", "
            + "stats=" + stats + ", "
            + "autoUpdate=" + autoUpdate
            + "}";
    }
}
