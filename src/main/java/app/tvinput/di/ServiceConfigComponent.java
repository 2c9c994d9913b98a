/*
 * Builds the per-service graph for one TV input. It takes six configuration relays from a
 * ConfigHolder, and it assembles a TuneTable and a ProgramsTable from those relays and from two
 * objects pulled out of the app-wide AppComponentApi. The relays and both tables are cached on
 * their first get(), while CacheProvider and SinkProvider ask the app component again on each call
 * and reject a null result. Later providers receive earlier fields as arguments, so initialize
 * assigns them in dependency order.
 */
package app.tvinput.di;

import app.tvcontent.BrowsableChannel;

import app.memory.TrimLevelSource;

import app.provider.ConfigHolder;
import app.provider.ConfigProvider;
import app.provider.ServiceProvider;
import app.provider.TvInputProvider;

import app.tvinput.ProgramsTable;
import app.tvinput.TuneTable;

import by.rennelor.iptv4atv.tvinput.service.configs.EpgInfoPublisherConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.NotificationsConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.PreviewsConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.ProgramsTableConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.TimeShiftConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.TuneConfig;

import com.jakewharton.rxrelay3.BehaviorRelay;
import com.jakewharton.rxrelay3.PublishRelay;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ServiceConfigComponent implements ServiceConfigs {
  public final String inputId;

  public Provider<BehaviorRelay<TimeShiftConfig>> timeShiftConfigProvider;

  public Provider<BehaviorRelay<TuneConfig>> tuneConfigProvider;

  public Provider<BehaviorRelay<ProgramsTableConfig>> programsTableConfigProvider;

  public Provider<BehaviorRelay<EpgInfoPublisherConfig>> epgInfoPublisherConfigProvider;

  public Provider<BehaviorRelay<PreviewsConfig>> previewsConfigProvider;

  public Provider<BehaviorRelay<NotificationsConfig>> notificationsConfigProvider;

  public CacheProvider cacheProvider;

  public SinkProvider sinkProvider;

  public Provider<TuneTable> tvInputServiceProvider;

  public Provider<ProgramsTable<BrowsableChannel>> tunerProvider;

  /**
   * Only inputId is kept as a field. configHolderParam and appComponentApiParam are reachable
   * afterwards only through the providers built in initialize.
   */
  public ServiceConfigComponent(ConfigHolder configHolderParam, AppComponentApi appComponentApiParam,
      String inputIdParam) {

    this.inputId = inputIdParam;

    initialize(configHolderParam, appComponentApiParam, inputIdParam);

  }

  @SuppressWarnings("unchecked")
  private void initialize(final ConfigHolder configHolderParam,
      final AppComponentApi appComponentApiParam, final String inputIdParam) {
    // All six ConfigProviders read the same ConfigHolder; only the trailing number separates them.
    this.timeShiftConfigProvider = DoubleCheck.provider(new ConfigProvider(configHolderParam, 4));
    this.tuneConfigProvider = DoubleCheck.provider(new ConfigProvider(configHolderParam, 5));
    this.programsTableConfigProvider =
        DoubleCheck.provider(new ConfigProvider(configHolderParam, 3));
    this.epgInfoPublisherConfigProvider = DoubleCheck.provider(new ConfigProvider(configHolderParam, 0));
    this.previewsConfigProvider =
        DoubleCheck.provider(new ConfigProvider(configHolderParam, 2));
    this.notificationsConfigProvider = DoubleCheck.provider(new ConfigProvider(configHolderParam, 1));
    // Not wrapped in DoubleCheck, so each get() calls back into the app component. AppComponent
    // answers from its own cached providers, so the same instances still come back.
    this.cacheProvider = new CacheProvider(appComponentApiParam);
    this.sinkProvider = new SinkProvider(appComponentApiParam);
    // Has to follow tuneConfigProvider, cacheProvider and sinkProvider, because it captures their
    // current field values; if it were assigned earlier it would capture null.
    this.tvInputServiceProvider =
        DoubleCheck.provider(new ServiceProvider(tuneConfigProvider, cacheProvider, sinkProvider, 1));
    // Takes the ConfigHolder itself as well as the programs-table relay, and shares cacheProvider
    // and sinkProvider with tvInputServiceProvider.
    this.tunerProvider =
        DoubleCheck.provider(
            new TvInputProvider(
                configHolderParam,
                programsTableConfigProvider,
                cacheProvider,
                sinkProvider));
  }

  @Override
  public final String getInputId() {
    return inputId;
  }

  @Override
  public final TuneTable getTvInputService() {
    // Cached, so every call on this component returns the same TuneTable.
    return tvInputServiceProvider.get();
  }

  @Override
  public final ProgramsTable<BrowsableChannel> getTuner() {
    return tunerProvider.get();
  }

  @Override
  public final BehaviorRelay<PreviewsConfig> getPreviewsConfig() {
    return previewsConfigProvider.get();
  }

  @Override
  public final BehaviorRelay<NotificationsConfig> getNotificationsConfig() {
    return notificationsConfigProvider.get();
  }

  @Override
  public final BehaviorRelay<TimeShiftConfig> getTimeShiftConfig() {
    return timeShiftConfigProvider.get();
  }

  @Override
  public final BehaviorRelay<TuneConfig> getTuneConfig() {
    return tuneConfigProvider.get();
  }

  @Override
  public final BehaviorRelay<EpgInfoPublisherConfig> getEpgInfoPublisherConfig() {
    return epgInfoPublisherConfigProvider.get();
  }

  /**
   * Yields the app's TrimLevelSource. It returns Object because it implements Provider without a
   * type argument.
   */
  public static final class CacheProvider implements Provider {
    public final AppComponentApi appComponentApi;

    public CacheProvider(AppComponentApi appComponentApiParam) {
      this.appComponentApi = appComponentApiParam;
    }

    @Override
    public final Object get() {
      TrimLevelSource trimLevelSource = appComponentApi.getTrimLevelSource();
      // Throws NullPointerException if the app component returns null, so the failure appears at
      // this get().
      Preconditions.checkNotNullFromComponent(trimLevelSource);
      return trimLevelSource;
    }
  }

  /**
   * Like CacheProvider, but yields the app's PublishRelay from getObservable as a raw Object,
   * checked against null on every call.
   */
  public static final class SinkProvider implements Provider {
    public final AppComponentApi appComponentApi;

    public SinkProvider(AppComponentApi appComponentApiParam) {
      this.appComponentApi = appComponentApiParam;
    }

    @Override
    public final Object get() {
      PublishRelay<Object> subject = appComponentApi.getObservable();
      Preconditions.checkNotNullFromComponent(subject);
      return subject;
    }
  }
}
