package core;

import analytics.Analytics;

import app.settings.SetupPrefs;
import app.sharedconfig.SharedConfig;

import com.f2prateek.rx.preferences2.Preference;
import com.squareup.moshi.Moshi;

/**
 * The application's shared services as the EPG settings screen reaches them; each is the one
 * Analytics holds.
 */
public final class App {

    private App() {
    }

    public static SharedConfig remoteConfig() {
        return Analytics.remoteConfig();
    }

    public static Moshi json() {
        return Analytics.moshi();
    }

    /** The setup services of the screens. */
    public static final class Services {

        /** The last EPG URL the user edited, kept for the resource selector. */
        public final Preference fileAccess;

        public Services(SetupPrefs setup) {
            this.fileAccess = setup.lastEditedEpgUrl;
        }

        public static Services get() {
            return new Services(Analytics.instance.component.getSetupPrefs());
        }
    }
}
