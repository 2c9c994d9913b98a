package app.tvinput.di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import analytics.AnalyticsHub;

import app.auth.AuthManager;
import app.auth.AuthManagerFactory;

import app.fcm.FcmHandlerRegistry;

import app.memory.MemoryTroubleshooter;
import app.memory.RegistrarProvider;
import app.memory.TrimLevelSource;

import app.modules.MiscModule;

import app.preferences.PreferencesProvider;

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

import java.io.File;

import perf.PerfTracer;

import sg.u_2;

import sj.v_2;

import wc.f_2;

import zh.s_2;
import zh.y;

/**
 * App-wide graph. Every provider is created once in the constructor. The getters only read those
 * fields, except getContext and getInputId, which return plain fields, and getBugReports.
 */
public final class AppComponent implements AppComponentApi {
  public final Context context;

  public final String inputId;

  public ti.a_2<String> tvInputIdProvider;

  public ti.a_2<TrimLevelSource.ComponentCallbacksRegistrar> componentCallbacksRegistrarProvider;

  public zg.c_2 contextProvider;

  public ti.a_2<SharedConfig> fcmDepsProvider;

  public ti.a_2<u_2> converterProvider;

  public ti.a_2<f_2> loggerProvider;

  public ti.a_2<AnalyticsHub> analyticsProvider;

  public ti.a_2<MemoryTrimWatcher> memoryTrimWatcherProvider;

  public ti.a_2<MemoryTroubleshooter> watchdogProvider;

  public ti.a_2<File> filesDirProvider;

  public ti.a_2<v_2> loggingHandlerProvider;

  public ti.a_2<jg.b_2> okHttpCacheProvider;

  public ti.a_2<AuthManager> authManagerProvider;

  public ti.a_2<SharedPreferences> loadDepsProvider;

  public ti.a_2<PreferencesProvider> settingsStoreProvider;

  public ti.a_2<FcmManager> fcmManagerProvider;

  public ti.a_2<BillingManager> billingManagerProvider;

  public ti.a_2<PerfTracer> perfTracerProvider;

  public ti.a_2<AnalyticsPrefs> analyticsPrefsProvider;

  public ti.a_2<u2.b_2> analyticsPrefsProvider2;

  public ti.a_2<FcmHandlerRegistry> registryProvider;

  public ti.a_2<gg.c_2<Object>> observableProvider;

  public ti.a_2<PreferencesProvider> userSettingsStoreProvider;

  public ti.a_2<PlayerSettingsStore> advancedSettingsStoreProvider;

  public ti.a_2<UserAccountPrefs> loginPrefsProvider;

  public ti.a_2<SetupPrefs> agreementBeforeCheckProvider;

  public ti.a_2<UiPrefs> uiPrefsProvider;

  public ti.a_2<AutoRecordingPrefs> autoRecordingPrefsProvider;

  public ti.a_2<BugReportPrefs> bugReportPrefsProvider;

  public ti.a_2<DebugPrefs> debugPrefsProvider;

  public ti.a_2<File> cacheDirProvider;

  public AppComponent(MiscModule miscModuleParam, MiscModule inputIdParam, Application applicationParam,
      Context contextParam, String inputIdParam2) {

    // getContext and getInputId return these fields directly, bypassing the providers.
    this.context = contextParam;
    this.inputId = inputIdParam2;
    initialize(miscModuleParam, inputIdParam, applicationParam, contextParam, inputIdParam2);

  }

  /**
   * Initialization is split in two. initialize2 reads contextProvider, fcmDepsProvider,
   * converterProvider, analyticsProvider and authManagerProvider, so it must run after this
   * method.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final MiscModule miscModuleParam, final MiscModule inputIdParam,
      final Application applicationParam, final Context contextParam,
      final String inputIdParam2) {
    // Built from the second MiscModule. getTvInputId returns this value, not the inputId string.
    this.tvInputIdProvider = zg.a_2.b(new MiscProvider(inputIdParam, 1));
    // Used only for the registrar provider, so it stays local.
    zg.c_2 applicationInstance = zg.c_2.a(applicationParam);
    this.componentCallbacksRegistrarProvider =
        zg.a_2.b(new RegistrarProvider(applicationInstance));
    this.contextProvider = zg.c_2.a(contextParam);
    this.fcmDepsProvider = zg.a_2.b(new GeneralProvider(contextProvider, 4));
    this.converterProvider = zg.a_2.b(ConverterProvider.Holder.INSTANCE);
    this.loggerProvider = zg.a_2.b(CrashlyticsProvider.Holder.INSTANCE);
    // Needs loggerProvider, which is assigned just above.
    this.analyticsProvider = zg.a_2.b(new MultiProvider(contextProvider, loggerProvider, 0));
    // Takes four providers that must all be set already. Moving any of their assignments below
    // this line would pass null.
    this.memoryTrimWatcherProvider =
        zg.a_2.b(new TvInputProvider(componentCallbacksRegistrarProvider,
            fcmDepsProvider, converterProvider, analyticsProvider, 2));
    this.watchdogProvider = zg.a_2.b(new GeneralProvider(contextProvider, 17));
    this.filesDirProvider = zg.a_2.b(new GeneralProvider(contextProvider, 2));
    // Derived from filesDirProvider, so it has to come after it.
    this.loggingHandlerProvider =
        zg.a_2.b(new GeneralProvider(filesDirProvider, 5));
    this.okHttpCacheProvider = zg.a_2.b(new GeneralProvider(contextProvider, 9));
    this.authManagerProvider = zg.a_2.b(AuthManagerFactory.Holder.INSTANCE);

    initialize2(miscModuleParam, inputIdParam, applicationParam, contextParam, inputIdParam2);
  }

  @SuppressWarnings("unchecked")
  private void initialize2(final MiscModule miscModuleParam, final MiscModule inputIdParam,
      final Application applicationParam, final Context contextParam,
      final String inputIdParam2) {
    // settingsStoreProvider and userSettingsStoreProvider both build on this provider with
    // different indices (7 and 8). As a result, getPreferencesProvider and getSettingsStore come
    // from separate providers.
    this.loadDepsProvider = zg.a_2.b(new GeneralProvider(contextProvider, 6));
    this.settingsStoreProvider =
        zg.a_2.b(new GeneralProvider(loadDepsProvider, 7));
    // Needs authManagerProvider from initialize and settingsStoreProvider from just above.
    this.fcmManagerProvider =
        zg.a_2.b(new ServiceProvider(contextProvider, authManagerProvider, settingsStoreProvider, 0));
    this.billingManagerProvider =
        zg.a_2.b(new TvInputProvider(
                contextProvider, fcmDepsProvider, authManagerProvider, fcmManagerProvider, 0));
    this.perfTracerProvider = zg.a_2.b(new GeneralProvider(contextProvider, 0));
    this.analyticsPrefsProvider = zg.a_2.b(new MultiProvider(contextProvider, converterProvider, 2));
    // Wraps analyticsPrefsProvider, so getAnalyticsSettings builds on the same provider as
    // getAnalyticsPrefs.
    this.analyticsPrefsProvider2 = zg.a_2.b(new GeneralProvider(analyticsPrefsProvider, 1));
    // Depends on both analyticsProvider and fcmManagerProvider, so keep it after both.
    this.registryProvider = zg.a_2.b(new MultiProvider(analyticsProvider, fcmManagerProvider, 1));
    // Uses the first MiscModule. The two MiscModule parameters feed different providers and must
    // not be swapped.
    this.observableProvider = zg.a_2.b(new MiscProvider(miscModuleParam, 0));
    this.userSettingsStoreProvider = zg.a_2.b(new GeneralProvider(loadDepsProvider, 8));
    this.advancedSettingsStoreProvider = zg.a_2.b(new GeneralProvider(contextProvider, 13));
    this.loginPrefsProvider = zg.a_2.b(new GeneralProvider(contextProvider, 16));
    this.agreementBeforeCheckProvider = zg.a_2.b(new GeneralProvider(contextProvider, 14));
    this.uiPrefsProvider = zg.a_2.b(new GeneralProvider(contextProvider, 15));
    this.autoRecordingPrefsProvider = zg.a_2.b(new GeneralProvider(contextProvider, 11));
    this.bugReportPrefsProvider = zg.a_2.b(new GeneralProvider(contextProvider, 10));
    this.debugPrefsProvider = zg.a_2.b(new GeneralProvider(contextProvider, 12));
    this.cacheDirProvider = zg.a_2.b(new GeneralProvider(contextProvider, 3));
  }

  @Override
  public final String getInputId() {
    return inputId;
  }

  @Override
  public final PreferencesProvider getSettingsStore() {
    return userSettingsStoreProvider.get();
  }

  @Override
  public final DebugPrefs getTimeZoneProvider() {
    return debugPrefsProvider.get();
  }

  /**
   * Returns the SharedConfig from fcmDepsProvider. getBugReports reads from the same provider.
   */
  @Override
  public final SharedConfig getEpgStore() {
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
  public final jg.b_2 getOkHttpCache() {
    return okHttpCacheProvider.get();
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
  public final u2.b_2 getAnalyticsSettings() {
    return analyticsPrefsProvider2.get();
  }

  @Override
  public final f_2 getLogger() {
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
  public final gg.c_2<Object> getObservable() {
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
  public final u_2 getConverter() {
    return converterProvider.get();
  }

  @Override
  public final String getTvInputId() {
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

  /**
   * The registrar's value is what ServiceConfigComponent's CacheProvider hands out as the
   * TrimLevelSource.
   */
  @Override
  public final TrimLevelSource getTrimLevelSource() {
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
  public final PreferencesProvider getPreferencesProvider() {
    return settingsStoreProvider.get();
  }

  @Override
  public final SharedPreferences getSharedPreferences() {
    return loadDepsProvider.get();
  }

  @Override
  public final v_2 getLoggingHandler() {
    return loggingHandlerProvider.get();
  }

  /**
   * Unlike the other getters, this builds a new BugReporter on every call. Only its dependencies
   * come from providers.
   */
  @Override
  public final BugReporter getBugReports() {
    Context reporterContext = context;
    AuthManager authManager = authManagerProvider.get();
    AnalyticsHub analytics = analyticsProvider.get();
    u_2 converter = converterProvider.get();
    // Reports are observed under the stored key "ept_storage_bug_reports" of the SharedConfig that
    // getEpgStore also returns.
    s_2 storedReports = fcmDepsProvider.get().observeStored("ept_storage_bug_reports");
    y reportsStream = new y<>(storedReports);
    return new BugReporter(reporterContext, authManager, converter, analytics, reportsStream);
  }
}
