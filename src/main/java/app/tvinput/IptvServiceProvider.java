/*
 * Builds a RecordingSession on each get call from eight dependencies: seven come from providers
 * handed to the constructor, and the settings come from one fixed shared provider. The constructor
 * only stores the providers, so nothing is resolved until get runs, and each call constructs a new
 * session.
 */
package app.tvinput;

import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;
import by.rennelor.iptv4atv.tvinput.service.configs.TimeShiftConfig;

import com.jakewharton.rxrelay3.BehaviorRelay;
import com.jakewharton.rxrelay3.PublishRelay;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.debugview.NotificationsController;

import org.slf4j.Logger;

import app.session.SessionError;

public final class IptvServiceProvider implements Factory {

  /**
   * Filled from the serviceModule argument; a dagger Factory is itself a Provider, so its get
   * supplies the IptvTvInputService.
   */
  public final Provider<IptvTvInputService> service;
  public final Provider<String> channelIdProvider;
  public final Provider<ChannelTuner> sessionProvider;
  public final Provider<BehaviorRelay<TimeShiftConfig>> timeShiftConfigProvider;
  public final Provider<NotificationsController> channelsProvider;
  public final Provider<PublishRelay<SessionError>> programsProvider;
  public final Provider<GuideStore> settingsProvider;
  public final Provider<Logger> loggerProvider;

  /**
   * Parameters are raw types, so the element types of the providers are not checked when the
   * factory is built; a mismatch shows up only when get runs.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public IptvServiceProvider(
      Factory serviceModule,
      Provider channelIdProvider,
      Provider sessionProvider,
      Provider timeShiftConfigProvider,
      Provider channelsProvider,
      Provider programsProvider,
      Provider loggerProvider) {
    this.service = serviceModule;
    this.channelIdProvider = channelIdProvider;
    this.sessionProvider = sessionProvider;
    this.timeShiftConfigProvider = timeShiftConfigProvider;
    this.channelsProvider = channelsProvider;
    this.programsProvider = programsProvider;
    // Settings are not injected. This is always the shared GuideStoreFactory instance, which
    // is why the constructor takes no parameter for it.
    this.settingsProvider = GuideStoreFactory.Holder.INSTANCE;
    this.loggerProvider = loggerProvider;
  }

  /**
   * Every provider's get is called again on each call, in the field order used by the constructor.
   */
  @Override
  public final Object get() {
    // Argument order must match the RecordingSession constructor. channelsProvider supplies the
    // NotificationsController, and programsProvider supplies the SessionError source.
    return new RecordingSession(
        service.get(), channelIdProvider.get(),
        sessionProvider.get(),
        timeShiftConfigProvider.get(),
        channelsProvider.get(),
        programsProvider.get(),
        settingsProvider.get(), loggerProvider.get());
  }
}
