/*
 * Tracks a TV viewing session and the playback sessions inside it, publishing analytics events on
 * one PublishSubject that the constructor hands to the Analytics hub. Construction creates
 * SessionStats, which zeroes two session counters, starts the session stopwatch and emits a
 * SessionStartEvent. Each playback goes through startPlaybackSession, markWatching and
 * closePlaybackSession. The current PlaybackSession holds stopwatches, perf traces and event
 * builders, and its state indexes STATE_NAMES. Closing reports the accumulated timings and clears
 * the session.
 */
package by.rennelor.iptv4atv.tvinput.service;

import android.content.Context;

import by.rennelor.soltedor.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import analytics.Analytics;

import app.events.Audio;
import app.events.Subtitles;
import app.events.PlaybackInfo;
import events.SessionStartEvent;
import app.events.StreamInfo;
import app.events.WatchingTv;

import logs.SharedLogger;

import perf.PerfTracer;

import tuning.VideoSize;

import app.util.Stopwatch;
import io.reactivex.rxjava3.subjects.PublishSubject;

public final class TvSessionTracker {

    public static final Logger LOG = LoggerFactory.getLogger("TvSessionTracker");
    /**
     * Order matters: PlaybackSession.state is an index into this array, so 3 is waiting_playback
     * and 4 is watching.
     */
    public static final String[] STATE_NAMES = new String[]{
            "started", "tuning", "waiting_tracks", "waiting_playback", "watching", "stopped"
    };

    public final SessionStats statsReporter;
    public final Context context;

    public final PublishSubject<Object> events = PublishSubject.create();

    /**
     * Null from closePlaybackSession until the next startPlaybackSession. Every method that reads
     * it checks for null except markWatching.
     */
    public PlaybackSession session = null;

    public TvSessionTracker(Context context, PerfTracer.PerfTrace sessionMetrics) {
        // Reading the field makes sure SharedLogger is initialized.
        Logger sharedLogger = SharedLogger.LOGGER;
        this.context = context.getApplicationContext();
        // Registered before SessionStats emits SessionStartEvent; a PublishSubject delivers only
        // to observers already subscribed.
        Analytics.hub().process(events);
        statsReporter = new SessionStats(events, sessionMetrics);
    }

    public static final class SessionStats {
        public final PublishSubject<Object> events;
        public final PerfTracer.PerfTrace metrics;

        public final Stopwatch started = new Stopwatch();

        public SessionStats(PublishSubject<Object> events, PerfTracer.PerfTrace metrics) {
            this.events = events;
            this.metrics = metrics;
            // Both counters are set to 0 each time a tracker is created.
            metrics.putMetric(R.string.fb_perf_tv_session_load_retries, 0L);
            metrics.putMetric(R.string.fb_perf_tv_session_recovers, 0L);

            this.started.start(false);
            events.onNext(new SessionStartEvent());
        }
    }

    public static final class PlaybackSession {
        public final Stopwatch tuningTimer = new Stopwatch();
        public final Stopwatch waitingTracksTimer = new Stopwatch();
        public final Stopwatch waitingPlaybackTimer = new Stopwatch();
        public final Stopwatch watchingTimer = new Stopwatch();
        public final Stopwatch bufferingTimer = new Stopwatch();

        public final StreamInfo.Builder playbackStats = new StreamInfo.Builder();
        public final PlaybackInfo.PlaybackInfoBuilder playbackInfoBuilder = new PlaybackInfo.PlaybackInfoBuilder();
        public final WatchingTv.WatchingTvBuilder timingsBuilder;

        public final PerfTracer.PerfTrace tuningMetric;
        public final PerfTracer.PerfTrace waitingTracksMetric;
        public final PerfTracer.PerfTrace waitingPlaybackMetric;
        public final PerfTracer.PerfTrace watchingMetric;
        public final PerfTracer.PerfTrace bufferingMetric;

        public VideoSize videoInfo;
        public Audio.AudioBuilder audioInfoProvider;
        public Subtitles errorInfo;

        public boolean finished;
        /** Set with the first tracks: the stream has no video, so audio start counts as watching. */
        public boolean audioOnly;
        /**
         * Starts at 0 (started); markWatching moves it to 4.
         */
        public int state = 0;

        public PlaybackSession() {
            WatchingTv.WatchingTvBuilder builder = new WatchingTv.WatchingTvBuilder();
            builder.bufferingMs = 0L;
            // Presets buffering (bit 2) and watching (bit 1) as set with value 0; these are the
            // same bits closePlaybackSession sets when it records real times.
            byte setFlags = (byte) (builder.setFlags | 2);
            builder.watchingMs = 0L;
            builder.setFlags = (byte) (setFlags | 1);
            timingsBuilder = builder;
            videoInfo = null;
            audioInfoProvider = null;
            errorInfo = null;

            PerfTracer perfTracer = Analytics.perfTracer();
            tuningMetric = perfTracer.newTrace(R.string.fb_perf_playback_tuning);
            waitingTracksMetric = perfTracer.newTrace(R.string.fb_perf_playback_waiting_tracks);
            waitingPlaybackMetric = perfTracer.newTrace(R.string.fb_perf_playback_waiting_playback);
            watchingMetric = perfTracer.newTrace(R.string.fb_perf_playback_watching);
            bufferingMetric = perfTracer.newTrace(R.string.fb_perf_playback_buffering);
        }
    }

    public final void sendPlaybackInfo() {
        PlaybackSession s = session;
        if (s == null) {
            LOG.warn("No active playback session");
            return;
        }

        try {
            Audio audioPlaybackInfo;
            // Audio is optional: with no builder, the event goes out with audio null.
            if (s.audioInfoProvider != null) {
                try {
                    audioPlaybackInfo = s.audioInfoProvider.build();
                } catch (IllegalStateException e) {
                    LOG.error("Audio playback info event isn't ready\n", e);
                    // An incomplete audio builder drops the whole event, not just its audio part.
                    return;
                }
            } else {
                audioPlaybackInfo = null;
            }

            PlaybackSession current = session;
            PlaybackInfo.PlaybackInfoBuilder infoBuilder = current.playbackInfoBuilder;
            infoBuilder.video = current.videoInfo;
            infoBuilder.audio = audioPlaybackInfo;
            infoBuilder.subtitles = current.errorInfo;
            events.onNext(infoBuilder.build());
        } catch (IllegalStateException e) {
            LOG.error("Playback info event isn't ready\n", e);
        }
    }

    public final void closePlaybackSession() {
        LOG.trace("{}] closePlaybackSession", currentStateName());

        PlaybackSession s = session;
        if (s == null) {
            LOG.warn("No active sessions. Ignore.");
            return;
        }

        // A phase trace is stopped only if its stopwatch ran and is still running. A phase already
        // ended, such as waiting_playback after markWatching, is not stopped again.
        if (s.tuningTimer.elapsedMillis() != 0 && s.tuningTimer.isRunning()) {
            s.tuningMetric.stop();
        }

        if (s.waitingTracksTimer.elapsedMillis() != 0 && s.waitingTracksTimer.isRunning()) {
            s.waitingTracksMetric.stop();
        }

        if (s.waitingPlaybackTimer.elapsedMillis() != 0 && s.waitingPlaybackTimer.isRunning()) {
            s.waitingPlaybackMetric.stop();
        }

        // Example: 1200 ms of buffering and 60000 ms of watching both go into the timings event,
        // and the watching trace also gets 1200 added under its buffering metric.
        long bufferingMs = s.bufferingTimer.elapsedMillis();
        // With zero buffering, the builder keeps its preset 0.
        if (bufferingMs != 0) {
            boolean bufferingIsRunning = s.bufferingTimer.isRunning();

            s.timingsBuilder.bufferingMs = bufferingMs;
            s.timingsBuilder.setFlags |= 2;

            if (bufferingIsRunning) {
                s.bufferingMetric.stop();
            }
        }

        long watchingMs = s.watchingTimer.elapsedMillis();
        if (watchingMs != 0) {
            s.timingsBuilder.watchingMs = watchingMs;
            s.timingsBuilder.setFlags |= 1;

            s.watchingMetric.addToMetric(R.string.fb_perf_playback_watching_buffering_ms, bufferingMs);
            // The watching trace is stopped whenever any watching time was recorded, without
            // checking isRunning.
            s.watchingMetric.stop();
        }

        // The field is read again before emitting; timings that fail to build are only logged.
        s = session;
        if (s == null) {
            LOG.warn("No active playback session");
        } else {
            try {
                events.onNext(s.timingsBuilder.build());
            } catch (IllegalStateException e) {
                LOG.warn("Playback timings event isn't ready\n", e);
            }
        }

        // Cleared even if emitting failed, so the next startPlaybackSession does not log a
        // warning.
        session = null;
    }

    public final void startPlaybackSession() {
        LOG.trace("{}] startPlaybackSession", currentStateName());

        // An open session is not closed here: its traces are not stopped and its timings are not
        // emitted. Only a warning is logged before the session is replaced.
        if (session != null) {
            LOG.warn("Unexpected state switch: [{}->{}]", currentStateName(), STATE_NAMES[0]);
        }
        session = new PlaybackSession();
    }

    public final void markWatching() {
        // Expects waiting_playback (3); any other state is logged, but the switch to watching
        // still happens. Throws NullPointerException if no session is open.
        if (session.state != 3) {
            LOG.warn("Unexpected state switch: [{}->{}]", currentStateName(), STATE_NAMES[4]);
        }
        session.state = 4;
        statsReporter.metrics.incrementMetric(R.string.fb_perf_tv_session_watched);

        // Ends the waiting-playback phase before watching time starts, so the two stopwatches do
        // not overlap.
        session.waitingPlaybackTimer.stop();
        session.waitingPlaybackMetric.stop();

        session.watchingTimer.start(false);
        session.watchingMetric.start();

        // Playback info is sent as soon as watching begins; failures there are logged, not thrown.
        sendPlaybackInfo();
    }

    public final String currentStateName() {
        // Returns no-session when none is open, so log lines can call it at any time.
        return session != null
                ? STATE_NAMES[session.state]
                : "no-session";
    }
}
