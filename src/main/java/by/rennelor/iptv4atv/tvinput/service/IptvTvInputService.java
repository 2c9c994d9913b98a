/*
 * Runs the IPTV TV input service. The constructor builds a dependency component, and onCreate
 * pulls the shared logger, lifecycle source, programs table, notifications controller,
 * session-error relay and tuner out of it. onCreate then wires the service-wide reactive
 * pipelines. These cover tuning errors, session-error tracking and logging, recording availability
 * and ping requests. Each playback or recording session created by the framework is built from the
 * component's providers and kept in `sessions`. onDestroy stops every tracked session, tears down
 * the subscriptions, reports the programs-table hit rate and checks the tuner and service for
 * leaks.
 */
package by.rennelor.iptv4atv.tvinput.service;

import android.content.ComponentName;
import android.content.Context;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.media.tv.TvInputService;

import analytics.Analytics;

import device.BuildFlags;

import by.rennelor.iptv4atv.tvinput.service.configs.TimeShiftConfig;
import by.rennelor.iptv4atv.tvinput.service.messages.Messages;
import by.rennelor.soltedor.R;

import checks.Assertions;
import app.callback.Stoppable;

import leaks.LeakWatcher;

import app.session.SessionError;
import app.session.SessionErrorLogger;
import app.session.SessionErrorTracker;

import app.functions2.SwitchFunction;

import com.jakewharton.rxrelay3.BehaviorRelay;

import app.component.SessionLoggerFactory;
import app.component.TvInputComponent;

import java.util.ArrayList;
import java.util.Objects;

import app.rx.LoggingErrorConsumerFactory;

import app.modules.ServiceModule;

import app.debugview.NotificationsController;

import org.slf4j.Logger;

import perf.PerfTracer;

import app.events.CustomProperty;

import app.provider.TvInputProvider;
import app.provider.MiscProvider;

import io.reactivex.rxjava3.internal.functions.Functions;

import analytics.AnalyticsHub;

import app.tvcontent.BrowsableChannel;

import app.tvinput.AliveMessage;
import app.tvinput.RecordingSession;
import app.tvinput.BaseRecordingSession;
import app.tvinput.ChannelTuner;
import app.tvinput.ProgramsTable;
import app.tvinput.IptvServiceProvider;
import app.tvinput.ServiceEventHandler;
import app.tvinput.SessionEventSource;
import tvinput.TuningErrorEvent;
import app.tvinput.TvInputServiceProvider;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import com.google.common.collect.ImmutableList;
import com.jakewharton.rxrelay3.PublishRelay;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;

public final class IptvTvInputService extends TvInputService {

  /**
   * Built in the constructor so it exists before onCreate, which fills the non-final fields below
   * from it; those fields are null until then.
   */
  public final TvInputComponent component;

  public Logger logger;
  public SessionEventSource lifecycle;
  public ProgramsTable<BrowsableChannel> perfMonitor;
  public NotificationsController tunerHolder;
  public PublishRelay<SessionError> programProvider;
  public ChannelTuner sessionTuner;

  /**
   * Raw list holding both playback (TvSession) and recording sessions; onDestroy casts each entry
   * to Stoppable and expects stop() to remove it from this list.
   */
  public final ArrayList sessions = new ArrayList<>(4);
  /**
   * Fed by the canRecord pipeline in onCreate and handed to every playback session through
   * InstanceFactory, so all sessions share one availability value; as a BehaviorRelay it replays
   * the latest value to late subscribers.
   */
  public final BehaviorRelay<Boolean> recordingAvailable = BehaviorRelay.create();
  /**
   * Holds every service-level subscription made in onCreate; cleared in onDestroy before DESTROY
   * is emitted.
   */
  public final CompositeDisposable disposables = new CompositeDisposable();

  public IptvTvInputService() {
    super();
    Analytics analytics = Analytics.instance;
    // Passes this service into the component so providers that need the service instance resolve
    // to this object.
    component = new TvInputComponent(new ServiceModule(), analytics.configs, analytics.component, this);
  }

  @Override
  public final void onCreate() {
    // All dependencies are resolved before super.onCreate() and before any subscription below
    // touches them.
    logger = component.loggerProvider.get();
    lifecycle = component.lifecycleProvider.get();
    ProgramsTable<BrowsableChannel> programsTable = component.module.getTuner();
    dagger.internal.Preconditions.checkNotNull(programsTable);
    perfMonitor = programsTable;
    tunerHolder = component.notificationsProvider.get();
    programProvider = component.sessionErrorsProvider.get();
    sessionTuner = component.tunerProvider.get();

    logger.trace("onCreate: {}", this);
    super.onCreate();
    // CREATE is published only after the framework's onCreate has run.
    lifecycle.events.onNext(SessionEventSource.Event.CREATE);

    // Started here and stopped in onDestroy after the hit-rate metric is written, so the counters
    // cover the whole service lifetime.
    perfMonitor.perfTrace.start();
    // Tuning errors from the shared tuner go to the service handler variant 0; a stream error is
    // logged rather than rethrown, which also ends this subscription.
    disposables.add(
        sessionTuner.events.ofType(TuningErrorEvent.class)
            .subscribe(new ServiceEventHandler(this, 0),
                LoggingErrorConsumerFactory.create(logger, "SessionPlayerMixin bound to tuning errors", null),
                Functions.EMPTY_ACTION)
    );

    // Each SessionError published on the relay reaches both the tracker (bound to the
    // notifications controller) and the logger.
    disposables.addAll(
        programProvider.subscribe(new SessionErrorTracker(tunerHolder)),
        programProvider.subscribe(new SessionErrorLogger())
    );

    BehaviorRelay<TimeShiftConfig> timeShiftConfig = component.module.getTimeShiftConfig();
    // Every canRecord emission switches to a new inner stream built from this service and the
    // time-shift config; switchMap disposes the previous inner stream, so only the latest setting
    // drives recordingAvailable.
    disposables.add(Analytics.instance.component.getDebugPrefs().canRecord.asObservable()
        .switchMap(new SwitchFunction(5, this, timeShiftConfig))
        .subscribe(recordingAvailable, LoggingErrorConsumerFactory.create(logger, "Recording availability bindings", null), Functions.EMPTY_ACTION)
    );
    // distinctUntilChanged means the handlers run only when availability actually flips; for each
    // such value, handler variant 1 (doOnNext) runs before variant 2 (subscriber).
    disposables.add(
        recordingAvailable.distinctUntilChanged()
            .doOnNext(new ServiceEventHandler(this, 1))
            .subscribe(new ServiceEventHandler(this, 2), LoggingErrorConsumerFactory.create(logger, "Recording availability", null), Functions.EMPTY_ACTION)
    );

    //
    // Track ping requests
    //
    disposables.add(Messages.newRequester(this, AliveMessage.INSTANCE)
            .subscribe(Functions.emptyConsumer(), LoggingErrorConsumerFactory.create(logger, "Ping listener", null), Functions.EMPTY_ACTION)
    );
  }

  @Override
  public final TvInputService.Session onCreateSession(String inputId) {
    // Session-scoped providers are taken from component.self, so sessions share the service
    // component's singletons, while the per-session providers below are new for each call.
    TvInputComponent sessionComponent = component.self;
    SessionLoggerFactory sessionModule = new SessionLoggerFactory(1);
    TvInputProvider playerProvider = new TvInputProvider(
        sessionComponent.schedulerProvider,
        sessionComponent.contextProvider,
        sessionComponent.databaseProvider,
        sessionComponent.sourceProvider,
        1);
    // The DoubleCheck wrapper is created fresh on every call and get() is called once, so each
    // call yields a new TvSession; the wrapper is tracked, while the framework receives its inner
    // tvSession.
    TvSession session = (TvSession) DoubleCheck.provider(new TvInputServiceProvider(
        sessionComponent.serviceInstance,
        sessionComponent.tunerProvider,
        sessionComponent.timeShiftConfigProvider,
        sessionComponent.epgConfigProvider,
        sessionComponent.previewsConfigProvider,
        playerProvider,
        sessionComponent.notificationsProvider,
        sessionComponent.channelListProvider,
        InstanceFactory.create(recordingAvailable),
        sessionComponent.sessionErrorsProvider,
        DoubleCheck.provider(new MiscProvider(sessionModule, 3)))).get();
    // Tracked so onDestroy can stop it; the session itself is expected to remove itself when
    // stopped.
    sessions.add(session);
    return session.tvSession;
  }

  @Override
  public final TvInputService.RecordingSession onCreateRecordingSession(String inputId) {
    TvInputComponent sessionComponent = component.self;
    SessionLoggerFactory sessionModule = new SessionLoggerFactory(0);
    // Same construction pattern as playback sessions, but the inputId is bound as an instance and
    // fewer providers are passed; the framework gets the session's mixin, while the session object
    // is tracked.
    BaseRecordingSession r = (app.tvinput.RecordingSession) DoubleCheck.provider(new IptvServiceProvider(
        sessionComponent.serviceInstance,
        InstanceFactory.create(inputId),
        sessionComponent.tunerProvider,
        sessionComponent.timeShiftConfigProvider,
        sessionComponent.notificationsProvider,
        sessionComponent.sessionErrorsProvider,
        DoubleCheck.provider(new MiscProvider(sessionModule, 2)))).get();
    sessions.add(r);
    return r.mixin;
  }

  @Override
  public final void onDestroy() {
    logger.trace("onDestroy: {}", this);

    Logger l = logger;

    l.trace("Releasing existing sessions: {}", sessions.size());
    // The loop iterates an immutable copy because each stop() is expected to remove the session
    // from `sessions`; iterating the live ArrayList would fail with
    // ConcurrentModificationException. checkState then asserts that every session removed itself.
    if (!sessions.isEmpty()) {
      for (Object session : ImmutableList.copyOf(sessions)) {
        ((Stoppable) session).stop();
      }
      Assertions.checkState(sessions.isEmpty());
    }

    // Subscriptions are disposed before DESTROY is published and before the tuner and
    // notifications are torn down, so no service-level handler reacts to the shutdown steps below.
    disposables.clear();

    lifecycle.events.onNext(SessionEventSource.Event.DESTROY);

    // Report the programs table hit rate collected over the service lifetime.
    PerfTracer.PerfTrace perfTrace = perfMonitor.perfTrace;
    long hits = perfTrace.getCounter(R.string.fb_perf_programs_table_hits);
    long misses = perfTrace.getCounter(R.string.fb_perf_programs_table_misses);
    // Example: 30 hits and 10 misses give 100 * 30 / 40 = 75; multiplying before the integer
    // division keeps the percentage, and a zero total leaves 0 instead of dividing by zero.
    long total = hits + misses;
    long hitRatePct = 0L;
    if (total != 0L) {
      hitRatePct = 100L * hits / total;
    }
    ProgramsTable.LOG.debug("Current service lifetime hit rate: {}% (hits: {}, misses: {}) ", hitRatePct, hits, misses);
    // The metric is written before stop() so it is included in the finished trace.
    perfTrace.putMetric(R.string.fb_perf_programs_table_hit_rate_pct, hitRatePct);
    perfTrace.stop();

    // The tuner's own subscriptions are cleared before it is handed to the leak watcher, since
    // nothing should reference it after this point.
    sessionTuner.disposables.clear();
    LeakWatcher.watch(sessionTuner, "Session tuner");
    tunerHolder.subscriptions.clear();
    tunerHolder.clearToasts();

    // Framework teardown runs only after all of the service's own cleanup; the leak watch comes
    // last, once the service should be unreachable.
    super.onDestroy();

    LeakWatcher.watch(this, "Service got onDestroy()");
  }

  /**
   * Unboxes newValue, so a null value throws NullPointerException. Only debug builds republish the
   * TvInputInfo with the new canRecord flag through TvInputManager. Every build dispatches the
   * recording analytics property as the on or off label.
   */
  public static void updateCanRecord(IptvTvInputService service, Boolean newValue) {
    boolean canRecord = newValue;
    if (BuildFlags.DEBUG) {
      service.logger.debug("Updating TvInputInfo with canRecord={}", canRecord);

      TvInputInfo newInfo = new TvInputInfo.Builder(
          service,
          new ComponentName(service, IptvTvInputService.class)
      ).setCanRecord(canRecord).build();

      TvInputManager tvInputManager = (TvInputManager) service.getSystemService(Context.TV_INPUT_SERVICE);
      Objects.requireNonNull(tvInputManager);
      tvInputManager.updateTvInputInfo(newInfo);
    }

    boolean isTimeShift = newValue;
    AnalyticsHub hub = Analytics.hub();
    hub.dispatch(new CustomProperty(
        service.getString(R.string.fb_recording_property),
        service.getString(isTimeShift ? R.string.a_label_on : R.string.a_label_off)
    ));
  }

  public static final int DEFAULT_FLAGS = 0;
}
