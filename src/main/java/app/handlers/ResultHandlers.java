package app.handlers;

import analytics.Analytics;

import app.sharedconfig.FirebaseSharedConfig;

import com.f2prateek.rx.preferences2.RxSharedPreferences;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Handles results, picked by kind. Kind 9 receives whether a fetched remote config was activated
 * by the FirebaseSharedConfig target.
 */
public final class ResultHandlers implements Consumer {

    /** The app version code RemoteConfigFetcher compares the stored one with. */
    public static final int APP_VERSION_CODE = 2787;

    public final Object target;
    public final int kind;

    public ResultHandlers(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void accept(Object obj) {
        switch (kind) {
            default: {
                Boolean activated = (Boolean) obj;
                FirebaseSharedConfig.LOG.debug("Remote config fetched (activated: {})", activated);
                // A successful fetch answers the stale push and the version change, so the next
                // fetch keeps the regular interval again.
                RxSharedPreferences preferences = Analytics.instance.component.getPreferencesProvider();
                preferences.getBoolean("shared_config.stale", Boolean.FALSE).set(Boolean.FALSE);
                preferences.getInteger("shared_config.app_ver.last", APP_VERSION_CODE).set(APP_VERSION_CODE);
            }
        }
    }
}
