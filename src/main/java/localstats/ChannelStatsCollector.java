package localstats;

import android.content.Context;

import app.events.WatchingTvBase;

/**
 * Counts the channel watches on this device.
 */
public final class ChannelStatsCollector extends StatsCollector {

    public ChannelStatsCollector(Context context) {
        super(context, WatchingTvBase.class, "watching_tv");
    }
}
