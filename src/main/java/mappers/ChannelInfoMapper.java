package mappers;

import app.tvcontent.Catchup;
import app.tvcontent.ChannelInternalData;
import app.tvcontent.ChannelPlaybackView;
import app.tvcontent.ChannelUris;

import by.rennelor.iptv4atv.ui.settings.CatchupInfoImpl;
import by.rennelor.iptv4atv.ui.settings.SettingsCatchupFragment;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;

import java.util.List;

/**
 * The catch-up info of the catch-up settings screen. Kind 0 takes the TV provider's availability
 * and gives a Single of the info; kind 1 counts the catch-up channels of a list of channel rows.
 */
public final class ChannelInfoMapper implements Function {

    public final SettingsCatchupFragment fragment;
    public final int kind;

    public ChannelInfoMapper(SettingsCatchupFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public Object apply(Object input) {
        switch (kind) {
            case 0: {
                // Without a TV provider the screen reports no channels, shown as a warning.
                if (!(Boolean) input) {
                    SettingsCatchupFragment.LOG.warn("TvProvider is not available (device is not an Android TV?)");
                    return Single.just(new CatchupInfoImpl(0, 0));
                }
                return ChannelUris.queryChannels(ChannelPlaybackView.descriptor, false, SettingsCatchupFragment.LOG)
                        .map(new ChannelInfoMapper(fragment, 1));
            }
            default: {
                // Counts the channels with catch-up and finds their most days; -1 means no days seen.
                int channels = 0;
                int maxDays = -1;
                for (Object row : (List) input) {
                    ChannelInternalData options = ((ChannelPlaybackView) row).getOptions();
                    Catchup catchup = options != null ? options.getCatchup() : null;
                    if (catchup != null) {
                        ++channels;
                        maxDays = Math.max(maxDays, catchup.getDays());
                    }
                }
                // When no channel gives its days, the config's default stands.
                if (maxDays < 0) {
                    maxDays = fragment.catchupConfig.getDefaultDays();
                }
                return new CatchupInfoImpl(channels, maxDays);
            }
        }
    }
}
