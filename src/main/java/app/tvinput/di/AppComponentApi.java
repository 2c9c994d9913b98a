/*
 * Declares what the app-wide graph exposes: the TV input's ids, the Android context, storage,
 * networking, analytics, billing, push and memory-watching services, and the many preference
 * stores. Two default methods derive their results from other members. heapDumpStorage builds on
 * getFilesDir, and forceRegisterPurchase delegates to getBillingManager, so an implementor
 * supplies only the abstract methods.
 */
package app.tvinput.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.pushtorefresh.storio3.contentresolver.StorIOContentResolver;

import analytics.AnalyticsHub;

import app.auth.AuthManager;

import app.fcm.FcmHandlerRegistry;

import app.memory.MemoryTroubleshooter;
import app.memory.TrimLevelSource;

import com.f2prateek.rx.preferences2.RxSharedPreferences;

import app.settings.AnalyticsPrefs;
import app.settings.AutoRecordingPrefs;
import app.settings.BugReportPrefs;
import app.settings.DebugPrefs;
import app.settings.PlayerSettingsStore;
import app.settings.SetupPrefs;
import app.settings.UiPrefs;
import app.settings.UserAccountPrefs;

import app.sharedconfig.SharedConfig;

import billing.BillingManager;
import billing.PurchaseRegistration;

import by.rennelor.bugreport.BugReporter;
import by.rennelor.fcm.FcmManager;
import by.rennelor.mem.MemoryTrimWatcher;

import com.jakewharton.rxrelay3.PublishRelay;

import java.io.File;

import perf.PerfTracer;

import storage.HeapDumpStorage;

import prefs.store.PreferenceBridge;

import com.squareup.moshi.Moshi;

import okhttp3.OkHttpClient;

import io.reactivex.rxjava3.core.Completable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public interface AppComponentApi {

    /**
     * In AppComponent this is the constructor's string, while getTvInputId comes from a provider,
     * so the two are separate sources.
     */
    String getInputId();

    Context getContext();

    StorIOContentResolver contentStorage();

    File getCacheDir();

    Moshi getConverter();

    String getTvInputId();

    MemoryTroubleshooter getMemoryTroubleshooter();

    MemoryTrimWatcher getMemoryTrimWatcher();

    TrimLevelSource getTrimLevelSource();

    /**
     * In AppComponent, the providers behind getPreferencesProvider and getSettingsStore both take
     * this SharedPreferences provider as input.
     */
    SharedPreferences getSharedPreferences();

    RxSharedPreferences getPreferencesProvider();

    AuthManager getAuthManager();

    SharedConfig getEpgStore();

    OkHttpClient getOkHttpClient();

    /**
     * In AppComponent this is not the same object as getPreferencesProvider; each comes from its
     * own cached provider.
     */
    RxSharedPreferences getSettingsStore();

    AnalyticsHub getAnalytics();

    PerfTracer getPerfTracer();

    File getFilesDir();

    /** The hprof directory under getFilesDir, where MemoryTroubleshooter writes its dumps. */
    default HeapDumpStorage heapDumpStorage() {
        // Returns a new HeapDumpStorage on each call; new File only forms the path.
        return new HeapDumpStorage(new File(getFilesDir(), "hprof"));
    }

    FirebaseCrashlytics getLogger();

    FcmManager getFcmManager();

    BugReporter getBugReports();

    PlayerSettingsStore getPlayerSettingsStore();

    DebugPrefs getDebugPrefs();

    UserAccountPrefs getUserAccountPrefs();

    AutoRecordingPrefs getAutoRecordingPrefs();

    SetupPrefs getSetupPrefs();

    BugReportPrefs getBugReportPrefs();

    app.playlist.filter.UserAttributesStore getAnalyticsSettings();

    PublishRelay<Object> getObservable();

    FcmHandlerRegistry getFcmHandlerRegistry();

    BillingManager getBillingManager();

    UiPrefs getUiPrefs();

    AnalyticsPrefs getAnalyticsPrefs();

    /**
     * The store behind getPreferencesProvider, as the settings screens see it.
     */
    PreferenceBridge appSettings();

    /**
     * The store behind getSettingsStore.
     */
    PreferenceBridge userSettings();

    /**
     * Registers a purchase with the server again, as the forced registration worker asks.
     */
    default Completable forceRegisterPurchase(PurchaseRegistration registration) {
        // In AppComponent, getBillingManager returns one cached BillingManager, so every call
        // registers through the same instance.
        return getBillingManager().registerPurchase(registration);
    }
}
