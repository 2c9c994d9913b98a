package localstats;

import android.content.Context;

import app.events.TvSessionState;

/**
 * Counts the TV sessions on this device.
 */
public final class SessionStatsCollector extends StatsCollector {

    public SessionStatsCollector(Context context) {
        super(context, TvSessionState.class, "session");
    }
}
