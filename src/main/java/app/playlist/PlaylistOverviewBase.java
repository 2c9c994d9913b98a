/*
 * Abstract Parcelable contract for a playlist overview: getters for each summary field, two final
 * helpers that derive udpxy needs from the transport flags, and the builder interface that
 * PlaylistOverview.Builder implements.
 */
package app.playlist;

import android.net.Uri;
import android.os.Parcelable;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;

public abstract class PlaylistOverviewBase implements Parcelable {

    public abstract ImmutableList<Uri> getEpgUris();

    public abstract int getChannelsCount();

    public abstract int getLogoCount();

    public abstract boolean hasTimeShift();

    public abstract boolean hasCache();

    public abstract boolean hasUdp();

    public abstract boolean hasRtp();

    /** RTP streams play through a udpxy proxy. */
    public final boolean requiresUdpxyForRtp() {
        // Adds no condition of its own: the result is exactly hasRtp(), and the UDP helper below
        // is likewise exactly hasUdp().
        return hasRtp();
    }

    /** UDP multicast streams need a udpxy proxy on the network. */
    public final boolean requiresUdpxyForNetwork() {
        return hasUdp();
    }

    public abstract ImmutableSet<String> getCatchups();

    public abstract int getCatchupDaysMax();

    public abstract ImmutableList<String> getDisplayNumbersFromTagPreview();

    public abstract ImmutableList<String> getDisplayNumbersFromDurationPreview();

    public abstract ImmutableMultiset<String> getGroups();

    /**
     * Exposes only build and setEpgUris. Both are tied to the concrete PlaylistOverview types.
     */
    public interface PlaylistOverviewBuilder {
        ParcelablePlaylistOverview build();

        PlaylistOverview.Builder setEpgUris(ImmutableList<Uri> uris);
    }
}
