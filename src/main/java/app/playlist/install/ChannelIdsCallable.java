/*
 * Builds the list of channel ids from a playlist processing result, for use with
 * Single.fromCallable. Kind 0 returns the id of every installed channel. Any other kind drops
 * channels without a logo hash, but only when logo-hash updates are both built in and enabled in
 * the installation config.
 */
package app.playlist.install;

import java.util.concurrent.Callable;

import analytics.Analytics;
import app.channel.InstalledChannel;
import it.unimi.dsi.fastutil.longs.LongArrayList;

public final class ChannelIdsCallable implements Callable
{

    public final InstallContext installation;
    public final PlaylistProcessingResult playlist;
    /**
     * 0 selects the unfiltered id list; every other value selects the logo-hash filtered list.
     */
    public final int kind;

    public ChannelIdsCallable(InstallContext installation, PlaylistProcessingResult playlist, int kind)
    {
        this.kind = kind;
        this.installation = installation;
        this.playlist = playlist;
    }

    @Override
    public final Object call()
    {
        final PlaylistProcessingResult args;
        args = playlist;
        final InstallContext log;
        log = installation;

        switch (kind) {

            case 0 : {

                // Sized to the channel count so adding never grows the array; ids keep the
                // channels' order, and an empty channel list yields an empty list.
                final LongArrayList list = new LongArrayList(args.installedChannels().size());
                for (final InstalledChannel channel : args.installedChannels()) {
                    list.add(channel.getChannelId());
                }

                return list;
            }

            default : {

                // Computed once before the loop; when false no channel is skipped, so the result
                // matches kind 0.
                final boolean forLogos = device.BuildFlags.LOGO_HASH_UPDATE && log.installationConfig.getLogo().getHashOptimizations();

                final LongArrayList filter = new LongArrayList(args.installedChannels().size());

                for (final InstalledChannel channel : args.installedChannels())
                {
                    if (forLogos && channel.getLogoHash() == null)
                    {
                        continue;
                    }
                    filter.add(channel.getChannelId());
                }

                return filter;
            }

        }
    }

}
