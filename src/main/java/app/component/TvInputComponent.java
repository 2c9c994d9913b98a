/*
 * Assembles the dependencies of one TV input service from three sources: the service object, the
 * ServiceConfigs module and the AppComponentApi app component. The constructor runs initialize
 * once, and initialize fills every provider field. The notifications, logger, session event,
 * session error and tuner providers are wrapped in DoubleCheck, so each builds its value on the
 * first get() and returns that same value afterwards. The tuner factory is handed the error relay
 * and logger providers themselves, so it draws on the same cached relay and logger the component
 * exposes. Each nested class reads one value from the module or the app component.
 */
package app.component;

import app.tvcontent.BrowsableChannel;

import android.content.Context;

import com.jakewharton.rxrelay3.BehaviorRelay;
import com.jakewharton.rxrelay3.PublishRelay;
import app.debugview.NotificationsController;
import app.memory.TrimLevelSource;
import app.modules.ServiceModule;
import app.provider.ServiceProvider;
import app.session.SessionError;
import app.settings.UiPrefs;
import app.sharedconfig.SharedConfig;
import app.tvinput.ChannelTuner;
import app.tvinput.ChannelTunerFactory;
import app.tvinput.ProgramsTable;
import app.tvinput.SessionEventSource;
import app.tvinput.SessionEventSourceProvider;
import app.tvinput.TuneTable;
import app.tvinput.di.AppComponentApi;
import app.tvinput.di.ServiceConfigs;

import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;
import by.rennelor.iptv4atv.tvinput.service.configs.EpgInfoPublisherConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.NotificationsConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.PreviewsConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.TimeShiftConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.TuneConfig;

import com.squareup.moshi.Moshi;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import org.slf4j.Logger;

public final class TvInputComponent {

  /**
   * Always this component; Java assigns it before the constructor body runs.
   */
  public final TvInputComponent     self = this;
  /**
   * Kept for the component's lifetime; the module-backed nested providers also hold their own
   * reference to it.
   */
  public final ServiceConfigs       module;

  /**
   * Returns the service passed to the constructor on every get(); ServiceProvider and
   * ChannelTunerFactory both receive this one factory.
   */
  public Factory serviceInstance;

  /**
   * These provider fields are public and assigned only by initialize, so outside code sees them
   * filled once the constructor returns.
   */
  public javax.inject.Provider<NotificationsController>         notificationsProvider;
  public javax.inject.Provider<Logger>                          loggerProvider;
  public javax.inject.Provider<SessionEventSource>              lifecycleProvider;
  /**
   * DoubleCheck keeps the first relay that ProviderFactory builds, so every get() here returns
   * that one relay and all consumers in this component share a single error stream.
   */
  public javax.inject.Provider<PublishRelay<SessionError>>         sessionErrorsProvider;
  public javax.inject.Provider<ChannelTuner>     tunerProvider;
  /**
   * Held by concrete class instead of javax.inject.Provider; each get() returns the relay the
   * module holds at that moment.
   */
  public TimeShiftConfigProvider                 timeShiftConfigProvider;
  public EpgConfigProvider                       epgConfigProvider;
  public PreviewsConfigProvider                  previewsConfigProvider;
  public SchedulerProvider                       schedulerProvider;
  public ContextProvider                         contextProvider;
  public DatabaseProvider                        databaseProvider;
  public SourceProvider                          sourceProvider;
  public ChannelListProvider                     channelListProvider;

  /**
   * Stores module, then builds all providers; the service and app component are not kept in
   * fields, only inside the providers that capture them.
   */
  public TvInputComponent(
          ServiceModule sessionScope,
          ServiceConfigs module,
          AppComponentApi appComponent,
          IptvTvInputService serviceInstance) {
    this.module = module;
    // initialize takes the same objects in another order: service second, module last.
    this.initialize(sessionScope, serviceInstance, appComponent, module);
  }

  /**
   * Called only from the constructor, so each component builds its cached objects once.
   */
  private void initialize(
      ServiceModule sessionScope,
      IptvTvInputService service,
      AppComponentApi appComponent,
      ServiceConfigs module) {
    // serviceInstance is assigned first because ServiceProvider and ChannelTunerFactory below take it
    // as an argument.
    serviceInstance = InstanceFactory.create(service);
    // Builds the notifications controller once, on the first get(), from the service, the
    // notifications config relay and the UI prefs; the 2 is passed to ServiceProvider as given.
    this.notificationsProvider = DoubleCheck.provider(
        new ServiceProvider(serviceInstance,
                            new NotificationsConfigProvider(module),
                            new HostProvider(appComponent),
                            2));
    // Type 1 is not 0, so ProviderFactory takes its default branch and this yields the "TIS"
    // logger, looked up once and then cached.
    this.loggerProvider = DoubleCheck.provider(
        new ProviderFactory(sessionScope, 1));
    // Wraps a shared static provider; DoubleCheck caches whatever its first get() returns for this
    // component.
    this.lifecycleProvider = DoubleCheck.provider(SessionEventSourceProvider.Holder.instance);
    // ProviderFactory type 0 creates a new PublishRelay on each get() it receives.
    this.sessionErrorsProvider = DoubleCheck.provider(
        new ProviderFactory(sessionScope, 0));
    // Must come after sessionErrorsProvider and loggerProvider, since it captures their current
    // values; assigning them later would hand the factory null.
    this.tunerProvider = DoubleCheck.provider(
        new ChannelTunerFactory(
            serviceInstance,
            new TuneConfigProvider(module),
            new CoreConfigProvider(module),
            sessionErrorsProvider,
            loggerProvider));
    // These providers are plain instances, not passed through DoubleCheck.provider, so each get() asks the
    // module or app component again.
    this.timeShiftConfigProvider = new TimeShiftConfigProvider(module);
    this.epgConfigProvider = new EpgConfigProvider(module);
    this.previewsConfigProvider = new PreviewsConfigProvider(module);
    // Despite its name, supplies the app component's TrimLevelSource.
    this.schedulerProvider = new SchedulerProvider(appComponent);
    this.contextProvider = new ContextProvider(appComponent);
    // Supplies the SharedConfig from appComponent.getEpgStore().
    this.databaseProvider = new DatabaseProvider(appComponent);
    // Supplies the Moshi instance from appComponent.getConverter().
    this.sourceProvider = new SourceProvider(appComponent);
    // Supplies the ProgramsTable of BrowsableChannel from module.getTuner().
    this.channelListProvider = new ChannelListProvider(module);
  }

  /**
   * Each nested provider keeps only its source object and re-reads the dependency on every get(),
   * checking it with Preconditions.checkNotNullFromComponent; none stores the result.
   */
  public static final class SourceProvider implements javax.inject.Provider<Moshi> {
    public final AppComponentApi appComponent;

    public SourceProvider(AppComponentApi appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Moshi get() {
      Moshi source = appComponent.getConverter();
      Preconditions.checkNotNullFromComponent(source);
      return source;
    }
  }

  public static final class DatabaseProvider implements javax.inject.Provider<SharedConfig> {
    public final AppComponentApi appComponent;

    public DatabaseProvider(AppComponentApi appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public SharedConfig get() {
      SharedConfig epgStore = appComponent.getEpgStore();
      Preconditions.checkNotNullFromComponent(epgStore);
      return epgStore;
    }
  }

  public static final class ContextProvider implements javax.inject.Provider<Context> {
    public final AppComponentApi appComponent;

    public ContextProvider(AppComponentApi appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Context get() {
      Context context = appComponent.getContext();
      Preconditions.checkNotNullFromComponent(context);
      return context;
    }
  }

  public static final class SchedulerProvider implements javax.inject.Provider<TrimLevelSource> {
    public final AppComponentApi appComponent;

    public SchedulerProvider(AppComponentApi appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public TrimLevelSource get() {
      TrimLevelSource trimLevelSource = appComponent.getTrimLevelSource();
      Preconditions.checkNotNullFromComponent(trimLevelSource);
      return trimLevelSource;
    }
  }

  public static final class PreviewsConfigProvider
    implements javax.inject.Provider<BehaviorRelay<PreviewsConfig>> {
    public final ServiceConfigs module;

    public PreviewsConfigProvider(ServiceConfigs module) {
      this.module = module;
    }

    @Override
    public BehaviorRelay<PreviewsConfig> get() {
      // Returns the module's relay object, not a snapshot, so subscribers see later PreviewsConfig
      // values pushed into it.
      BehaviorRelay<PreviewsConfig> config = module.getPreviewsConfig();
      Preconditions.checkNotNullFromComponent(config);
      return config;
    }
  }

  public static final class EpgConfigProvider
    implements javax.inject.Provider<BehaviorRelay<EpgInfoPublisherConfig>> {
    public final ServiceConfigs module;

    public EpgConfigProvider(ServiceConfigs module) {
      this.module = module;
    }

    @Override
    public BehaviorRelay<EpgInfoPublisherConfig> get() {
      BehaviorRelay<EpgInfoPublisherConfig> config = module.getEpgInfoPublisherConfig();
      Preconditions.checkNotNullFromComponent(config);
      return config;
    }
  }

  public static final class TimeShiftConfigProvider
    implements javax.inject.Provider<BehaviorRelay<TimeShiftConfig>> {
    public final ServiceConfigs module;

    public TimeShiftConfigProvider(ServiceConfigs module) {
      this.module = module;
    }

    @Override
    public BehaviorRelay<TimeShiftConfig> get() {
      BehaviorRelay<TimeShiftConfig> config = module.getTimeShiftConfig();
      Preconditions.checkNotNullFromComponent(config);
      return config;
    }
  }

  public static final class CoreConfigProvider implements javax.inject.Provider<TuneTable> {
    public final ServiceConfigs module;

    public CoreConfigProvider(ServiceConfigs module) {
      this.module = module;
    }

    @Override
    public TuneTable get() {
      // The TuneTable is read from module.getTvInputService(); ChannelTunerFactory receives this
      // provider alongside the TuneConfig relay.
      TuneTable tuneTable = module.getTvInputService();
      Preconditions.checkNotNullFromComponent(tuneTable);
      return tuneTable;
    }
  }

  public static final class TuneConfigProvider
    implements javax.inject.Provider<BehaviorRelay<TuneConfig>> {
    public final ServiceConfigs module;

    public TuneConfigProvider(ServiceConfigs module) {
      this.module = module;
    }

    @Override
    public BehaviorRelay<TuneConfig> get() {
      BehaviorRelay<TuneConfig> config = module.getTuneConfig();
      Preconditions.checkNotNullFromComponent(config);
      return config;
    }
  }

  public static final class HostProvider implements javax.inject.Provider<UiPrefs> {
    public final AppComponentApi appComponent;

    public HostProvider(AppComponentApi appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public UiPrefs get() {
      // The UiPrefs that ServiceProvider receives for the notifications controller.
      UiPrefs uiPrefs = appComponent.getUiPrefs();
      Preconditions.checkNotNullFromComponent(uiPrefs);
      return uiPrefs;
    }
  }

  public static final class NotificationsConfigProvider
    implements javax.inject.Provider<BehaviorRelay<NotificationsConfig>> {
    public final ServiceConfigs module;

    public NotificationsConfigProvider(ServiceConfigs module) {
      this.module = module;
    }

    @Override
    public BehaviorRelay<NotificationsConfig> get() {
      // Consumed only by ServiceProvider in this component.
      BehaviorRelay<NotificationsConfig> config = module.getNotificationsConfig();
      Preconditions.checkNotNullFromComponent(config);
      return config;
    }
  }

  public static final class ChannelListProvider
    implements javax.inject.Provider<ProgramsTable<BrowsableChannel>> {
    public final ServiceConfigs module;

    public ChannelListProvider(ServiceConfigs module) {
      this.module = module;
    }

    @Override
    public ProgramsTable<BrowsableChannel> get() {
      // Unlike the tuner field, this provider is not cached, so each get() may return a different
      // table if the module's getTuner() does.
      ProgramsTable<BrowsableChannel> tuner = module.getTuner();
      Preconditions.checkNotNullFromComponent(tuner);
      return tuner;
    }
  }
}
