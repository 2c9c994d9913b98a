/*
 * Pairs a list of installed channels with a list of Long values, channelsGotLogo, as an immutable
 * PlaylistProcessingResult; both lists must be non-null, and equals, hashCode and toString use
 * both.
 */
package app.playlist.install;

import app.channel.InstalledChannel;

import com.google.common.collect.ImmutableList;

public final class AutoValuePlaylistProcessingResult extends PlaylistProcessingResult {
    public final ImmutableList<InstalledChannel> installedChannels;
    public final ImmutableList<Long> channelsGotLogo;

    public AutoValuePlaylistProcessingResult(
            ImmutableList<InstalledChannel> installedChannels,
            ImmutableList<Long> channelsGotLogo) {
        // A null list throws NullPointerException naming it, so the accessors, equals and hashCode
        // never see null and need no null checks of their own.
        if (installedChannels == null) {
            throw new NullPointerException("Null installedChannels");
        }
        this.installedChannels = installedChannels;
        if (channelsGotLogo == null) {
            throw new NullPointerException("Null channelsGotLogo");
        }
        this.channelsGotLogo = channelsGotLogo;
    }

    @Override
    public final ImmutableList<InstalledChannel> installedChannels() {
        return installedChannels;
    }

    @Override
    public final ImmutableList<Long> channelsGotLogo() {
        return channelsGotLogo;
    }

    @Override
    public final String toString() {
        // The label reads PlaylistProcessingResult, not this class's name, and each list prints
        // through its own toString.
        return "PlaylistProcessingResult{"
                + "installedChannels=" + installedChannels + ", "
                + "channelsGotLogo=" + channelsGotLogo
                + "}";
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PlaylistProcessingResult) {
            PlaylistProcessingResult that = (PlaylistProcessingResult) o;
            // Lists compare element by element in order, as ImmutableList.equals does, so the same
            // channels in another order make two results unequal.
            return this.installedChannels.equals(that.installedChannels())
                    && this.channelsGotLogo.equals(that.channelsGotLogo());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= installedChannels.hashCode();
        h$ *= 1000003;
        h$ ^= channelsGotLogo.hashCode();
        return h$;
    }
}
