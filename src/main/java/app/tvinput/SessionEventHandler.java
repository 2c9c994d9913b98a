package app.tvinput;

import analytics.RecordingEvent;
import analytics.TrimEvent;

import by.rennelor.iptv4atv.tvinput.service.TrimEvents;
import by.rennelor.iptv4atv.tvinput.service.TvSession;
import by.rennelor.iptv4atv.tvinput.service.TvSessionTracker;
import by.rennelor.soltedor.R;

import channels.ChannelsUpdate;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.functions.Functions;

import java.util.concurrent.TimeUnit;

import model.Channel;
import model.Recording;
import model.StoredRecording;

import naming.EnumNames;

import app.debugview.NotifyLevel;

import org.slf4j.Logger;

import rxutils.ErrorHandlers;
import sessiontasks.SessionTask;
import tuning.TuningInfo;
import util.Utils;

/**
 * kind picks which event type obj is and how it is handled.
 */
public final class SessionEventHandler implements Consumer {

  public final int kind;
  public final TvSession service;

  public SessionEventHandler(TvSession service, int i) {
    this.kind = i;
    this.service = service;
  }

  @Override
  public final void accept(Object obj) {
    switch (kind) {
      case 0: {
        final TvSession service = this.service;
        final TrimEvents.Event event = (TrimEvents.Event) obj;
        // Trim events must arrive on the main thread.
        Utils.checkMainThread();

        final Logger logger = service.logger;
        logger.trace("Got trimming event: {}", event);

        final Completable taskCompletable = Completable.fromAction(
            new SessionTask(4, service, event)).subscribeOn(AndroidSchedulers.mainThread());

        // Errors from the trim/restart task are logged and not rethrown.
        final Disposable callback = taskCompletable.subscribe(
            Functions.EMPTY_ACTION, ErrorHandlers.logging(logger, "player trim/restart", null));


        // Registered with the session's disposables so the subscription is tracked with the
        // session.
        service.disposables.add(callback);

        // Analytics are optional; the trim task runs even without a tracker.
        final TvSessionTracker tracker = service.performanceTracker;
        if (tracker != null) {
          final String type = EnumNames.toName(event.eventType()).toLowerCase();
          final String reason = tracker.context.getString(
              R.string.fb_session_memory_trim_reason_value,
              event.trimLevel());
          tracker.analytics.logEvent(new TrimEvent(type, reason));
        }
        return;
      }
      case 1: {
        final ChannelsUpdate update = (ChannelsUpdate) obj;
        TvSession service = this.service;
        service.onChannelsChanged();
        return;
      }
      case 2: {
        final TuneEvent value = (TuneEvent) obj;
        TvSession service = this.service;
        final TvSessionTracker tracker = service.performanceTracker;
        if (tracker != null) {
          final String sessionId = tracker.sessionId();
          TvSessionTracker.LOG.trace("{}] onTuneToChannel", sessionId);
          // An unfinished tune measurement is closed before a new one starts. The new one's phase,
          // flag and stopwatch are set only after startNew.
          if (tracker.current != null) {
            tracker.finishCurrent();
          }
          tracker.startNew();
          tracker.current.phase = 1;
          tracker.perf.trace.incrementMetric(R.string.fb_perf_tv_session_tune, 1L);
          tracker.current.interrupted.set(false);
          tracker.current.stopwatch.start();
        }
        // The state update runs whether or not a tracker exists.
        service.updateState(1);
        return;
      }
      case 3: {
        final PlayEvent playEvent = (PlayEvent) obj;
        final TvSession service = this.service;
        // Only RecordingPlayEvent is accepted here; any other PlayEvent throws ClassCastException.
        final TuningInfo tuning = ((RecordingPlayEvent) playEvent).tuning;
        final Recording program = tuning.getRecording();

        final TvSessionTracker tracker = service.performanceTracker;
        if (tracker != null && program != null) {
          final Channel channel = tuning.getChannel();
          TvSessionTracker.LOG.trace(
              "{}] onPlayRecording: {} {}",
              tracker.sessionId(), channel, program);

          final long now = System.currentTimeMillis();
          final String channelTitle = channel.getName();
          final String programTitle = program.getTitle();
          final StoredRecording storedRecording = (StoredRecording) program;
          // Values are truncated to whole seconds, so 5,400,999 ms reports as 5400.
          final long duration = TimeUnit.MILLISECONDS.toSeconds(
              storedRecording.getEndTimeUtcMillis() - storedRecording.getStartTimeUtcMillis());
          final long age = TimeUnit.MILLISECONDS.toSeconds(now - storedRecording.startMs);
          tracker.analytics.logEvent(new RecordingEvent(duration, age, channelTitle, programTitle));
        }

        // Player defaults are applied even without a tracker or recording.
        service.exoPlayerHolder.update(PlaybackDefaults.DEFAULTS);
        return;
      }
      default: {
        // Only logged; no binding is changed here.
        NotifyLevel notifyLevel = (NotifyLevel) obj;
        TvSession service = this.service;
        service.logger.debug("Binding to volume notification mode: {}", notifyLevel);
        return;
      }
    }
  }
}
