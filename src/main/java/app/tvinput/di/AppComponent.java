/*
 * Builds and holds the app-wide object graph for the TV input. The constructor stores the context
 * and input id, then wires each binding into a provider that builds its object on the first get()
 * and caches it, and each getter returns what its provider yields. Wiring is split between
 * initialize and initialize2. Providers receive other providers as arguments, so a provider field
 * has to be assigned before any line that passes it on. Most getters return the same cached
 * instance on every call, while getBugReports, appSettings and userSettings build a new object per
 * call over cached parts.
 */
package app.tvinput.di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.pushtorefresh.storio3.contentresolver.StorIOContentResolver;

import analytics.AnalyticsHub;

import app.auth.AuthManager;
import app.auth.AuthManagerFactory;

import app.fcm.FcmHandlerRegistry;

import app.memory.MemoryTroubleshooter;
import app.memory.RegistrarProvider;
import app.memory.TrimLevelSource;

import app.modules.MiscModule;

import com.f2prateek.rx.preferences2.RxSharedPreferences;

import app.provider.ConverterProvider;
import app.provider.CrashlyticsProvider;
import app.provider.GeneralProvider;
import app.provider.MiscProvider;
import app.provider.MultiProvider;
import app.provider.ServiceProvider;
import app.provider.TvInputProvider;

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

import by.rennelor.bugreport.BugReporter;
import by.rennelor.fcm.FcmManager;
import by.rennelor.mem.MemoryTrimWatcher;

import com.jakewharton.rxrelay3.PublishRelay;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.InstanceFactory;

import java.io.File;

import javax.inject.Provider;

import perf.PerfTracer;

import prefs.store.PreferenceBridge;

import com.squareup.moshi.Moshi;

import okhttp3.OkHttpClient;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

/**
 * One graph per constructed instance, so cached objects are shared only among callers of that same
 * instance.
 */
public final class AppComponent implements AppComponentApi {
  /**
   * Returned directly by getContext; the same object is also wrapped in contextProvider, which
   * most factories here take as input.
   */
  public final Context context;

  /**
   * The raw String from the constructor, returned by getInputId. getTvInputId instead reads
   * tvInputIdProvider, which is built from the MiscModule passed as inputIdParam, so the two come
   * from separate sources.
   */
  public final String inputId;

  public Provider<String> tvInputIdProvider;

  public Provider<TrimLevelSource.ComponentCallbacksRegistrar> componentCallbacksRegistrarProvider;

  /**
   * Holds the constructor's Context as is; InstanceFactory hands back the instance it was given,
   * with no building step.
   */
  public Factory contextProvider;

  public Provider<SharedConfig> fcmDepsProvider;

  public Provider<Moshi> converterProvider;

  public Provider<FirebaseCrashlytics> loggerProvider;

  public Provider<AnalyticsHub> analyticsProvider;

  public Provider<MemoryTrimWatcher> memoryTrimWatcherProvider;

  public Provider<MemoryTroubleshooter> watchdogProvider;

  public Provider<File> cacheDirProvider;

  public Provider<OkHttpClient> loggingHandlerProvider;

  public Provider<StorIOContentResolver> contentStorageProvider;

  public Provider<AuthManager> authManagerProvider;

  public Provider<SharedPreferences> loadDepsProvider;

  public Provider<RxSharedPreferences> settingsStoreProvider;

  public Provider<FcmManager> fcmManagerProvider;

  public Provider<BillingManager> billingManagerProvider;

  public Provider<PerfTracer> perfTracerProvider;

  public Provider<AnalyticsPrefs> analyticsPrefsProvider;

  public Provider<app.playlist.filter.UserAttributesStore> analyticsPrefsProvider2;

  public Provider<FcmHandlerRegistry> registryProvider;

  public Provider<PublishRelay<Object>> observableProvider;

  public Provider<RxSharedPreferences> userSettingsStoreProvider;

  public Provider<PlayerSettingsStore> advancedSettingsStoreProvider;

  public Provider<UserAccountPrefs> loginPrefsProvider;

  public Provider<SetupPrefs> agreementBeforeCheckProvider;

  public Provider<UiPrefs> uiPrefsProvider;

  public Provider<AutoRecordingPrefs> autoRecordingPrefsProvider;

  public Provider<BugReportPrefs> bugReportPrefsProvider;

  public Provider<DebugPrefs> debugPrefsProvider;

  public Provider<File> filesDirProvider;

  /**
   * The fields context and inputId are set before initialize runs, though the wiring itself reads
   * only the parameters. Objects are not created here: each DoubleCheck provider builds its object
   * on its first get().
   */
  public AppComponent(MiscModule miscModuleParam, MiscModule inputIdParam, Application applicationParam,
      Context contextParam, String inputIdParam2) {

    this.context = contextParam;
    this.inputId = inputIdParam2;
    initialize(miscModuleParam, inputIdParam, applicationParam, contextParam, inputIdParam2);

  }

  @SuppressWarnings("unchecked")
  private void initialize(final MiscModule miscModuleParam, final MiscModule inputIdParam,
      final Application applicationParam, final Context contextParam,
      final String inputIdParam2) {
    // DoubleCheck.provider wraps a factory so that the first get() builds the object under a lock
    // and later calls return that same object. Each binding below is wrapped this way except the
    // two InstanceFactory ones.
    this.tvInputIdProvider = DoubleCheck.provider(new MiscProvider(inputIdParam, 1));
    // Dagger's InstanceFactory.create rejects null, so a null Application fails here, at
    // construction, rather than later.
    Factory applicationInstance = InstanceFactory.create(applicationParam);
    this.componentCallbacksRegistrarProvider =
        DoubleCheck.provider(new RegistrarProvider(applicationInstance));
    this.contextProvider = InstanceFactory.create(contextParam);
    // GeneralProvider serves many fields of differing types in this class, told apart only by the
    // trailing number passed with its dependency, so a number and the field's declared type go
    // together.
    this.fcmDepsProvider = DoubleCheck.provider(new GeneralProvider(contextProvider, 4));
    this.converterProvider = DoubleCheck.provider(ConverterProvider.Holder.INSTANCE);
    this.loggerProvider = DoubleCheck.provider(CrashlyticsProvider.Holder.INSTANCE);
    // Takes loggerProvider from the line before; a provider field read before its assignment would
    // be passed on as null.
    this.analyticsProvider = DoubleCheck.provider(new MultiProvider(contextProvider, loggerProvider, 0));
    // Depends on four providers that are already assigned above.
    // componentCallbacksRegistrarProvider here is the same one that getTrimLevelSource returns.
    this.memoryTrimWatcherProvider =
        DoubleCheck.provider(new TvInputProvider(componentCallbacksRegistrarProvider,
            fcmDepsProvider, converterProvider, analyticsProvider, 2));
    this.watchdogProvider = DoubleCheck.provider(new GeneralProvider(contextProvider, 17));
    this.cacheDirProvider = DoubleCheck.provider(new GeneralProvider(contextProvider, 2));
    // Derived from cacheDirProvider, so it has to come after it.
    this.loggingHandlerProvider =
        DoubleCheck.provider(new GeneralProvider(cacheDirProvider, 5));
    this.contentStorageProvider = DoubleCheck.provider(new GeneralProvider(contextProvider, 9));
    // Assigned in initialize because initialize2 passes it to fcmManagerProvider and
    // billingManagerProvider.
    this.authManagerProvider = DoubleCheck.provider(AuthManagerFactory.Holder.INSTANCE);

    // Called last, so every provider assigned above exists by the time initialize2 passes it on.
    initialize2(miscModuleParam, inputIdParam, applicationParam, contextParam, inputIdParam2);
  }

  @SuppressWarnings("unchecked")
  private void initialize2(final MiscModule miscModuleParam, final MiscModule inputIdParam,
      final Application applicationParam, final Context contextParam,
      final String inputIdParam2) {
    // Both RxSharedPreferences providers below, settingsStoreProvider and
    // userSettingsStoreProvider, take this provider as their input.
    this.loadDepsProvider = DoubleCheck.provider(new GeneralProvider(contextProvider, 6));
    this.settingsStoreProvider =
        DoubleCheck.provider(new GeneralProvider(loadDepsProvider, 7));
    // Takes authManagerProvider from initialize and settingsStoreProvider from the line above, so
    // it cannot move ahead of either.
    this.fcmManagerProvider =
        DoubleCheck.provider(new ServiceProvider(contextProvider, authManagerProvider, settingsStoreProvider, 0));
    // Also receives fcmManagerProvider, so it has to stay below the line that assigns it.
    this.billingManagerProvider =
        DoubleCheck.provider(new TvInputProvider(
                contextProvider, fcmDepsProvider, authManagerProvider, fcmManagerProvider, 0));
    this.perfTracerProvider = DoubleCheck.provider(new GeneralProvider(contextProvider, 0));
    this.analyticsPrefsProvider = DoubleCheck.provider(new MultiProvider(contextProvider, converterProvider, 2));
    // Takes the cached AnalyticsPrefs provider from the line above as its input, so the order of
    // these two lines matters.
    this.analyticsPrefsProvider2 = DoubleCheck.provider(new GeneralProvider(analyticsPrefsProvider, 1));
    // Combines analyticsProvider from initialize with fcmManagerProvider; both must be assigned
    // before this line.
    this.registryProvider = DoubleCheck.provider(new MultiProvider(analyticsProvider, fcmManagerProvider, 1));
    // The only binding taken from miscModuleParam. The relay it yields is the one that
    // ServiceConfigComponent.SinkProvider hands out through getObservable.
    this.observableProvider = DoubleCheck.provider(new MiscProvider(miscModuleParam, 0));
    this.userSettingsStoreProvider = DoubleCheck.provider(new GeneralProvider(loadDepsProvider, 8));
    this.advancedSettingsStoreProvider = DoubleCheck.provider(new GeneralProvider(contextProvider, 13));
    this.loginPrefsProvider = DoubleCheck.provider(new GeneralProvider(contextProvider, 16));
    this.agreementBeforeCheckProvider = DoubleCheck.provider(new GeneralProvider(contextProvider, 14));
    this.uiPrefsProvider = DoubleCheck.provider(new GeneralProvider(contextProvider, 15));
    this.autoRecordingPrefsProvider = DoubleCheck.provider(new GeneralProvider(contextProvider, 11));
    this.bugReportPrefsProvider = DoubleCheck.provider(new GeneralProvider(contextProvider, 10));
    this.debugPrefsProvider = DoubleCheck.provider(new GeneralProvider(contextProvider, 12));
    this.filesDirProvider = DoubleCheck.provider(new GeneralProvider(contextProvider, 3));
  }

  @Override
  public final String getInputId() {
    return inputId;
  }

  @Override
  public final RxSharedPreferences getSettingsStore() {
    // Returns userSettingsStoreProvider's store, not settingsStoreProvider's. That other store
    // backs getPreferencesProvider and appSettings.
    return userSettingsStoreProvider.get();
  }

  @Override
  public final DebugPrefs getDebugPrefs() {
    return debugPrefsProvider.get();
  }

  @Override
  public final SharedConfig getEpgStore() {
    // Yields the cached SharedConfig of fcmDepsProvider, which memoryTrimWatcherProvider and
    // getBugReports also draw on.
    return fcmDepsProvider.get();
  }

  @Override
  public final SetupPrefs getSetupPrefs() {
    return agreementBeforeCheckProvider.get();
  }

  @Override
  public final BugReportPrefs getBugReportPrefs() {
    return bugReportPrefsProvider.get();
  }

  @Override
  public final StorIOContentResolver contentStorage() {
    return contentStorageProvider.get();
  }

  @Override
  public final File getCacheDir() {
    return cacheDirProvider.get();
  }

  @Override
  public final AnalyticsPrefs getAnalyticsPrefs() {
    return analyticsPrefsProvider.get();
  }

  @Override
  public final PlayerSettingsStore getPlayerSettingsStore() {
    return advancedSettingsStoreProvider.get();
  }

  @Override
  public final app.playlist.filter.UserAttributesStore getAnalyticsSettings() {
    return analyticsPrefsProvider2.get();
  }

  @Override
  public final FirebaseCrashlytics getLogger() {
    return loggerProvider.get();
  }

  @Override
  public final File getFilesDir() {
    return filesDirProvider.get();
  }

  @Override
  public final UserAccountPrefs getUserAccountPrefs() {
    return loginPrefsProvider.get();
  }

  @Override
  public final BillingManager getBillingManager() {
    return billingManagerProvider.get();
  }

  @Override
  public final PublishRelay<Object> getObservable() {
    return observableProvider.get();
  }

  @Override
  public final AnalyticsHub getAnalytics() {
    return analyticsProvider.get();
  }

  @Override
  public final UiPrefs getUiPrefs() {
    return uiPrefsProvider.get();
  }

  @Override
  public final Moshi getConverter() {
    return converterProvider.get();
  }

  @Override
  public final String getTvInputId() {
    // Cached from the MiscModule, unlike getInputId, which returns the constructor string.
    return tvInputIdProvider.get();
  }

  @Override
  public final MemoryTroubleshooter getMemoryTroubleshooter() {
    return watchdogProvider.get();
  }

  @Override
  public final AutoRecordingPrefs getAutoRecordingPrefs() {
    return autoRecordingPrefsProvider.get();
  }

  @Override
  public final MemoryTrimWatcher getMemoryTrimWatcher() {
    return memoryTrimWatcherProvider.get();
  }

  @Override
  public final TrimLevelSource getTrimLevelSource() {
    // The cached registrar is returned as a TrimLevelSource; ServiceConfigComponent.CacheProvider
    // reads it through this method.
    return componentCallbacksRegistrarProvider.get();
  }

  @Override
  public final AuthManager getAuthManager() {
    return authManagerProvider.get();
  }

  @Override
  public final FcmHandlerRegistry getFcmHandlerRegistry() {
    return registryProvider.get();
  }

  @Override
  public final Context getContext() {
    // Returns the field rather than contextProvider.get(); both hold the same constructor
    // argument.
    return context;
  }

  @Override
  public final PerfTracer getPerfTracer() {
    return perfTracerProvider.get();
  }

  @Override
  public final FcmManager getFcmManager() {
    return fcmManagerProvider.get();
  }

  @Override
  public final RxSharedPreferences getPreferencesProvider() {
    return settingsStoreProvider.get();
  }

  @Override
  public final SharedPreferences getSharedPreferences() {
    return loadDepsProvider.get();
  }

  @Override
  public final OkHttpClient getOkHttpClient() {
    return loggingHandlerProvider.get();
  }

  /**
   * Builds a new BugReporter on each call, over the cached AuthManager, AnalyticsHub and Moshi.
   */
  @Override
  public final BugReporter getBugReports() {
    Context reporterContext = context;
    AuthManager authManager = authManagerProvider.get();
    AnalyticsHub analytics = analyticsProvider.get();
    Moshi converter = converterProvider.get();
    // The Observable from the shared SharedConfig is not subscribed to here; observeStored is
    // given the key for stored bug reports.
    Observable storedReports = fcmDepsProvider.get().observeStored("ept_storage_bug_reports");
    // firstOrError yields a Single of the first emitted item, which signals NoSuchElementException
    // if the stream completes empty. Each subscription to the Single subscribes to the Observable
    // again.
    Single reportsStream = storedReports.firstOrError();
    return new BugReporter(reporterContext, authManager, converter, analytics, reportsStream);
  }

  /**
   * A new bridge on every call, over the store of settingsStoreProvider.
   */
  @Override
  public final PreferenceBridge appSettings() {
    return new PreferenceBridge(settingsStoreProvider.get());
  }

  /**
   * A new bridge on every call, over the store of userSettingsStoreProvider.
   */
  @Override
  public final PreferenceBridge userSettings() {
    return new PreferenceBridge(userSettingsStoreProvider.get());
  }
}
