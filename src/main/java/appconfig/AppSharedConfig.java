/*
 * Gives static access to the remote config held by Analytics, keeping no state.
 */
package appconfig;

import analytics.Analytics;

import app.sharedconfig.SharedConfig2;

/**
 * The app's remote config.
 */
public final class AppSharedConfig {

    private AppSharedConfig() {
    }

    public static SharedConfig2 get() {
        return Analytics.remoteConfig();
    }
}
