package app.tvinput;

import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;
import by.rennelor.iptv4atv.tvinput.service.configs.TimeShiftConfig;

import di.ConfigsModule;

import app.debugview.NotificationsController;

import org.slf4j.Logger;

import sessionevents.SessionEvent;

/**
 * Builds a new RecordingSession on every get(). Each dependency is resolved at call time, not at
 * construction.
 */
public final class IptvServiceProvider implements zg.b_2 {

  public final ti.a_2<IptvTvInputService> service;
  public final ti.a_2<String> channelIdProvider;
  public final ti.a_2<ChannelTuner> sessionProvider;
  public final ti.a_2<gg.b_2<TimeShiftConfig>> timeShiftConfigProvider;
  public final ti.a_2<NotificationsController> channelsProvider;
  public final ti.a_2<gg.c_2<SessionEvent>> programsProvider;
  public final ti.a_2<SessionSettings> settingsProvider;
  public final ti.a_2<Logger> loggerProvider;

  @SuppressWarnings({"unchecked", "rawtypes"})
  public IptvServiceProvider(
      zg.c_2 serviceModule,
      ti.a_2 channelIdProvider,
      ti.a_2 sessionProvider,
      ConfigsModule.TimeShiftConfigProvider timeShiftConfigProvider,
      ti.a_2 channelsProvider,
      ti.a_2 programsProvider,
      ti.a_2 loggerProvider) {
    this.service = serviceModule;
    this.channelIdProvider = channelIdProvider;
    this.sessionProvider = sessionProvider;
    this.timeShiftConfigProvider = timeShiftConfigProvider;
    this.channelsProvider = channelsProvider;
    this.programsProvider = programsProvider;
    // Settings are not injected. This is always the shared SessionSettingsFactory instance, which
    // is why the constructor takes no parameter for it.
    this.settingsProvider = SessionSettingsFactory.InstanceHolder.INSTANCE;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public final Object get() {
    // Argument order must match the RecordingSession constructor. channelsProvider supplies the
    // NotificationsController, and programsProvider supplies the SessionEvent source.
    return new RecordingSession(
        service.get(), channelIdProvider.get(),
        sessionProvider.get(),
        timeShiftConfigProvider.get(),
        channelsProvider.get(),
        programsProvider.get(),
        settingsProvider.get(), loggerProvider.get());
  }
}
