/*
 * Declares the two lists that an install's playlist processing yields;
 * AutoValuePlaylistProcessingResult supplies them.
 */
package app.playlist.install;

import app.channel.InstalledChannel;

import com.google.common.collect.ImmutableList;

public abstract class PlaylistProcessingResult {
    public abstract ImmutableList<InstalledChannel> installedChannels();

    public abstract ImmutableList<Long> channelsGotLogo();
}
