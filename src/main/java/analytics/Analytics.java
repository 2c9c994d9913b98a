package analytics;

import android.content.Context;

import javax.inject.Provider;

import settings.AppSettings;

import androidx.security.crypto.MasterKeys;

import app.settings.BugReportPrefs;
import app.settings.SetupPrefs;
import app.sharedconfig.SharedConfig;
import app.tvinput.di.AppComponentApi;
import app.tvinput.di.ServiceConfigs;

import app.util.LazyStrings;

import billing.BillingManager;
import billing.CacheCleanupTask;

import by.rennelor.soltedor.R;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.jakewharton.rxrelay3.PublishRelay;

import com.squareup.moshi.Moshi;

import io.reactivex.rxjava3.core.Observable;

import java.io.IOException;
import java.security.GeneralSecurityException;

import perf.PerfTracer;

import player.settings.PlayerSettings;

import prefs.store.CachedPreference;
import prefs.store.PreferenceBridge;

/**
 * The application's component graph, reachable from code that Android creates itself (services,
 * workers, receivers). SoltedorApplication sets instance in attachBaseContext, before anything else
 * reads it; the static getters below read the app component of that instance.
 */
public final class Analytics {

    public static Analytics instance;

    public final AppComponentApi component;
    public final ServiceConfigs configs;

    /**
     * Read through component on each call, so both may be created before component is set.
     */
    public final Services services = new Services();

    public final Config config = new Config();

    /**
     * Language settings the screens read before attaching their base context.
     */
    public final LanguageSettings settings = new LanguageSettings();

    public Analytics(AppComponentApi component, ServiceConfigs configs) {
        this.component = component;
        this.configs = configs;
    }

    /**
     * Events go to every sink through dispatch; errors go to every error listener (Crashlytics
     * among them) through notifyError.
     */
    public static AnalyticsHub hub() {
        return instance.component.getAnalytics();
    }

    public static PerfTracer perfTracer() {
        return instance.component.getPerfTracer();
    }

    public static SharedConfig remoteConfig() {
        return instance.component.getEpgStore();
    }

    public static Context context() {
        return instance.component.getContext();
    }

    public static Moshi moshi() {
        return instance.component.getConverter();
    }

    public static AppComponentApi appComponent() {
        return instance.component;
    }

    public static BillingManager billing() {
        return instance.component.getBillingManager();
    }

    /** The input id the application hands to the service configs (its app graph gets none). */
    public static String inputId() {
        return instance.configs.getInputId();
    }

    /**
     * The instance SoltedorApplication set; null before attachBaseContext.
     */
    public static Analytics get() {
        return instance;
    }

    /**
     * Builds the hub, and with it every event sink and error listener, so events and errors sent
     * after this call are not lost. Later calls return the same hub.
     */
    public void init() {
        component.getAnalytics();
    }

    /**
     * Same as get().init(), for code that may run before the application's onCreate.
     */
    public static void ensureInitialized() {
        instance.init();
    }

    /**
     * The HTTP User-Agent the app sends by default.
     */
    public static String userAgent() {
        return (String) LazyStrings.VALUE.get();
    }

    /**
     * The TV input id of this app, which its recorded programmes carry.
     */
    public static String deviceId() {
        return inputId();
    }

    public static UserProperties userProperties() {
        return new UserProperties(FirebaseAnalytics.getInstance(context()));
    }

    public static UserAttributes userAttributes() {
        return new UserAttributes(instance.component.getAnalyticsSettings().preference);
    }

    /**
     * Sets user properties on the analytics service.
     */
    public static final class UserProperties {

        public final FirebaseAnalytics analytics;

        public UserProperties(FirebaseAnalytics analytics) {
            this.analytics = analytics;
        }

        public void set(String name, String value) {
            analytics.setUserProperty(name, value);
        }
    }

    /**
     * The stored user attributes; current holds them.
     */
    public static final class UserAttributes {

        public final CachedPreference current;

        public UserAttributes(CachedPreference current) {
            this.current = current;
        }
    }

    public final class Services {

        /**
         * The app-wide event relay, on which installation events are published.
         */
        public PublishRelay<Object> installEvents() {
            return component.getObservable();
        }
    }

    public static final class LanguageSettings {

        /**
         * The language every screen is forced to, or null to follow the system. Nothing stores
         * one, so like SoltedorApplication.attachBaseContext this gives null.
         */
        public String getLanguage() {
            return null;
        }
    }

    public final class Config {

        /**
         * The alias of the keystore key that wraps the keysets of encrypted preferences; the key is
         * created on first use.
         */
        public String getKeyAlias() throws GeneralSecurityException, IOException {
            return MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
        }

        /**
         * The stored name and email of the bug reporter.
         */
        public BugReportPrefs getBugReportInfo() {
            return component.getBugReportPrefs();
        }
    }

    /**
     * The user's current settings.
     */
    public static final class Holder {

        private Holder() {
        }

        public static Provider<AppSettings> provider() {
            return () -> new AppSettings((PlayerSettings) instance.component.getPlayerSettingsStore().preference.get());
        }
    }

    /**
     * The setup state and the settings a reset restores.
     */
    public static final class ComponentHolder {

        public final SetupPrefs setup;

        /**
         * The last playlist URL the user edited.
         */
        public final Preference services;

        public ComponentHolder(SetupPrefs setup) {
            this.setup = setup;
            this.services = setup.lastEditedPlaylistUrl;
        }

        public static ComponentHolder get() {
            return new ComponentHolder(instance.component.getSetupPrefs());
        }

        public boolean isInitialized() {
            return setup.isSetupComplete();
        }

        /**
         * Clears appSettings, userSettings and localSettings and logs what is in effect after.
         */
        public void reset() throws IOException {
            new CacheCleanupTask(10).run();
        }

        /**
         * The player's own store, the one PlayerSettingsStore reads.
         */
        public static PreferenceBridge localSettings() {
            Context context = context();
            return new PreferenceBridge(RxSharedPreferences.create(context.getSharedPreferences(
                    context.getString(R.string.prefs_player), Context.MODE_PRIVATE)));
        }
    }

    public static final class Configs {

        public final AppComponentApi component;

        public Configs(AppComponentApi component) {
            this.component = component;
        }

        public static Configs get() {
            return new Configs(instance.component);
        }

        /**
         * The stored player settings, then each change.
         */
        public Observable<PlayerSettings> playerSettingsUpdates() {
            return component.getPlayerSettingsStore().preference.asObservable();
        }
    }
}
