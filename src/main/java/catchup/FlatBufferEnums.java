package catchup;

import app.channel.InstalledChannel;

import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;

import java.util.List;

/**
 * Catchup helpers for the channel install actions.
 */
public final class FlatBufferEnums {

    private FlatBufferEnums() {
    }

    /**
     * The number of the given installed channels that have a catchup, or 0 when catchup is
     * disabled. A channel's catchup days are not checked, so the count is approximate.
     */
    public static int countWatchable(CatchupConfig catchupConfig, List channels) {
        if (!catchupConfig.enabled()) {
            return 0;
        }
        int count = 0;
        for (int i = 0, size = channels.size(); i != size; ++i) {
            if (((InstalledChannel) channels.get(i)).getCatchup() != null) {
                ++count;
            }
        }
        return count;
    }
}
