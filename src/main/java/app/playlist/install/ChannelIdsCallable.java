package app.playlist.install;

import java.util.concurrent.Callable;

import analytics.Analytics;
import app.channel.InstalledChannel;
import app.rx.ChannelIdResults;
import app.rx.ChannelIdList;
import app.rx.ChannelIdResultsHolder;
import app.rx.ChannelIdFilter;

public final class ChannelIdsCallable implements Callable
{

    public final PlaylistContext installation;
    public final ChannelList playlist;
    public final int kind;

    public ChannelIdsCallable(PlaylistContext installation, ChannelList playlist, int kind)
    {
        this.kind = kind;
        this.installation = installation;
        this.playlist = playlist;
    }

    @Override
    public final Object call()
    {
        final ChannelList args;
        args = playlist;
        final PlaylistContext log;
        log = installation;

        switch (kind) {

            case 0 : {

                // Sized up front to the channel count, since every channel is added.
                final ChannelIdList list = new ChannelIdList(args.getList().size(), 0);
                for (final InstalledChannel channel : args.getList()) {
                    list.add(channel.getChannelId());
                }

                ChannelIdResults.Companion companion = ChannelIdResults.Companion;
                return new ChannelIdResults.Value(list);
            }

            default : {

                // Filtering by logo hash applies only when logos are enabled both globally and for
                // this install.
                final boolean forLogos = device.BuildFlags.LOGO_HASH_UPDATE && log.installationConfig.getLogos().isEnabled();

                final ChannelIdFilter filter = new ChannelIdFilter(args.getList().size());

                for (final InstalledChannel channel : args.getList())
                {
                    // Channels without a logo hash are left out of the result.
                    if (forLogos && channel.getLogoHash() == null)
                    {
                        continue;
                    }
                    filter.add(channel.getChannelId());
                }

                ChannelIdResultsHolder.Companion companion = ChannelIdResultsHolder.Companion;
                return new ChannelIdResultsHolder.Value(filter);
            }

        }
    }

}
