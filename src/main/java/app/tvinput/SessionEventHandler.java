/*
 * Rx consumer for TvSession events, chosen by kind. Kind 0 handles a memory-trim event by running
 * an ActionRunnable through the main-thread scheduler and reporting the trim. Kind 1 restarts
 * playback on any value. Kind 2 opens a fresh tracker playback session when tuning starts and
 * reports video unavailable with reason 1. Kind 3 reports a recording play and checks ratings
 * against the unrated set, and other kinds only log. Tracker reporting is skipped when
 * performanceTracker is null.
 */
package app.tvinput;

import app.events.RecordingPlay;
import app.events.SessionMemoryTrim;

import by.rennelor.iptv4atv.tvinput.service.TvSessionMemoryTrimmer;
import by.rennelor.iptv4atv.tvinput.service.TvSession;
import by.rennelor.iptv4atv.tvinput.service.TvSessionTracker;
import by.rennelor.soltedor.R;

import tvinput.TunedEvent;
import tvinput.TuningEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.functions.Functions;

import java.util.concurrent.TimeUnit;

import app.tvcontent.ChannelPlaybackView;
import app.tvcontent.RecordingBase;
import app.tvcontent.ProgramDetailsValue;

import strings.EnumStrings;

import app.debugview.NotifyLevel;

import org.slf4j.Logger;

import rxutil.ErrorHandlers;
import app.auth.ActionRunnable;
import tuning.TuningInfo;
import checks.Assertions;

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
        final TvSessionMemoryTrimmer.Event event = (TvSessionMemoryTrimmer.Event) obj;
        Assertions.assertMainThread();

        final Logger logger = service.logger;
        logger.trace("Got trimming event: {}", event);

        // Errors from the action go to the given handler rather than to this consumer's stream.
        final Completable taskCompletable = Completable.fromAction(
            new ActionRunnable(4, service, event)).subscribeOn(AndroidSchedulers.mainThread());

        final Disposable callback = taskCompletable.subscribe(
            Functions.EMPTY_ACTION, ErrorHandlers.log(logger, "player trim/restart", null));


        // Keeping the subscription in the session's disposables lets the session cancel a pending
        // trim when it disposes them.
        service.disposables.add(callback);

        final TvSessionTracker tracker = service.performanceTracker;
        if (tracker != null) {
          // The report carries the lowercased event type name and a reason string built from the
          // trim level.
          final String type = EnumStrings.eventTypeName(event.eventType()).toLowerCase();
          final String reason = tracker.context.getString(
              R.string.fb_session_memory_trim_reason_value,
              event.trimLevel());
          tracker.events.onNext(new SessionMemoryTrim(type, reason));
        }
        return;
      }
      case 1: {
        final Object update = (Object) obj;
        TvSession service = this.service;
        service.restartPlayback();
        return;
      }
      case 2: {
        final TuningEvent value = (TuningEvent) obj;
        TvSession service = this.service;
        final TvSessionTracker tracker = service.performanceTracker;
        if (tracker != null) {
          final String sessionId = tracker.currentStateName();
          TvSessionTracker.LOG.trace("{}] onTuneToChannel", sessionId);
          // Any open tracker session is closed first, so each tune starts its own;
          // startPlaybackSession must leave tracker.session set, since the next lines write
          // through it.
          if (tracker.session != null) {
            tracker.closePlaybackSession();
          }
          tracker.startPlaybackSession();
          tracker.session.state = 1;
          // The tune metric is counted, then the timer and the metric start measuring this tuning.
          tracker.statsReporter.metrics.incrementMetric(R.string.fb_perf_tv_session_tune, 1L);
          tracker.session.tuningTimer.start(false);
          tracker.session.tuningMetric.start();
        }
        service.reportVideoUnavailable(1);
        return;
      }
      case 3: {
        final TunedEvent playEvent = (TunedEvent) obj;
        final TvSession service = this.service;
        // The cast requires a ChannelTuneRequest; any other TunedEvent throws ClassCastException.
        final TuningInfo tuning = ((ChannelTuneRequest) playEvent).channel;
        final RecordingBase program = tuning.getTimeShiftProgram();

        final TvSessionTracker tracker = service.performanceTracker;
        // A tuning without a time-shift program skips the report and goes straight to the ratings
        // check.
        if (tracker != null && program != null) {
          final ChannelPlaybackView channel = tuning.getChannelInfo();
          TvSessionTracker.LOG.trace(
              "{}] onPlayRecording: {} {}",
              tracker.currentStateName(), channel, program);

          final long now = System.currentTimeMillis();
          final String channelTitle = channel.getDisplayName();
          final String programTitle = program.getTitle();
          final ProgramDetailsValue storedRecording = (ProgramDetailsValue) program;
          // Duration and age are whole seconds, truncated: a recording 5400000 ms long whose
          // startTime is 7200000 ms before now gives 5400 and 7200.
          final long duration = TimeUnit.MILLISECONDS.toSeconds(
              storedRecording.getEndTimeUtcMillis() - storedRecording.getStartTimeUtcMillis());
          final long age = TimeUnit.MILLISECONDS.toSeconds(now - storedRecording.startTime);
          tracker.events.onNext(new RecordingPlay(duration, age, channelTitle, programTitle));
        }

        // Runs for every tuned event, with or without a recording.
        service.exoPlayerHolder.checkRatings(ContentRatingChecker.UNRATED_SET);
        return;
      }
      default: {
        NotifyLevel notifyLevel = (NotifyLevel) obj;
        TvSession service = this.service;
        service.logger.debug("Binding to volume notification mode: {}", notifyLevel);
        return;
      }
    }
  }
}
