package localstats;

import android.content.Context;

import app.events.StreamInfoBase;

/**
 * Counts the streams opened on this device.
 */
public final class StreamStatsCollector extends StatsCollector {

    public StreamStatsCollector(Context context) {
        super(context, StreamInfoBase.class, "stream");
    }
}
