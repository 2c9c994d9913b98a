/*
 * Abstract read-only view of a channel's stored data. fromChannel combines a playlist ChannelModel
 * with a ChannelMainView into the concrete InstalledChannelValue.
 */
package app.channel;

import app.iptv.playlist.ChannelModel;
import app.tvcontent.Catchup;
import app.tvcontent.ChannelMainView;

import android.net.Uri;

import com.google.common.collect.ImmutableList;

public abstract class InstalledChannel {

    public abstract Catchup getCatchup();

    public abstract ImmutableList<String> getGroups();



    public abstract long getChannelId();

    public abstract boolean isNew();

    public abstract Integer getLogoHash();

    public abstract String getTitle();

    public abstract ChannelModel.TvgInfo getTvg();

    public abstract Uri getLogoUri();

    public static InstalledChannelValue fromChannel(ChannelModel channelModel, ChannelMainView channel) {

        // The view's id must not be -1. isNew is always false here, logoHash comes from
        // getInternalFlag, catchup comes from the view's options, and title, tvg, groups and logo
        // come from the model.
        checks.Assertions.check("Channel should represent existing entry", channel.getId() != -1L);
        
        return new InstalledChannelValue(
                channel.getId(),
                false,
                channel.getInternalFlag(),
                channelModel.title(),
                channelModel.tvg(),
                channel.getOptions().getCatchup(),
                channelModel.groups(),
                channelModel.logoUri());
    }
}
