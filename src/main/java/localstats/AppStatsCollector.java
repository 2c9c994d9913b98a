package localstats;

import android.content.Context;

import app.events.AppStart;

/**
 * Counts the app starts on this device.
 */
public final class AppStatsCollector extends StatsCollector {

    public AppStatsCollector(Context context) {
        super(context, AppStart.class, "app_start");
    }
}
