/*
 * Publishes the session's playback state as a stream of PlaybackEvent values through events, a
 * BehaviorRelay that replays the latest value to new subscribers. It listens for time-shift
 * controller changes and rebuilds its pipeline each time. A position source is re-sampled every
 * three seconds and deduplicated, combined with the current channel and with filtered session
 * errors, then mapped to events. Without a time-shift controller the position is the noPosition
 * sentinel.
 */
package app.tvinput;

import androidx.annotation.Nullable;

import analytics.Analytics;
import binding.TimeShiftHost;
import binding.TimeShiftListener;
import device.BuildFlags;
import app.analytics3.SwitchFunction;
import app.tvcontent.Program;
import app.tvcontent.BrowsableChannel;
import app.playback.TimeFormat;
import prefs.store.FixedPreference;
import app.rx.LoggingErrorConsumerFactory;
import app.fcm.MultiEventHandler;
import app.session.SessionError;
import timeshift.TimeShiftController;
import tuning.TuningInfo;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.jakewharton.rxrelay3.BehaviorRelay;
import com.jakewharton.rxrelay3.PublishRelay;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Provides current playback position for a streaming session.
 */
public final class SessionPlaybackPosition implements TimeShiftListener {

    public static final Logger logger = LoggerFactory.getLogger("SessionPlaybackPos");

    /**
     * Interval between playback position events.
     */
    public static final long updateIntervalMillis = TimeUnit.SECONDS.toMillis(3L);

    /**
     * No playback position.
     */
    public static final Long noPosition = -9223372036854775807L;
    /**
     * Single-item source used as the position when no time-shift controller is bound;
     * combineLatest keeps reusing that one value with each tick.
     */
    public static final Observable noPositionSource = Observable.just(noPosition);

    /**
     * Holds only the latest pipeline's subscriptions and is cleared on every rebuild.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final BehaviorRelay<SessionPlaybackPosition.PlaybackEvent> events = BehaviorRelay.create();

    public final ChannelTuner context;
    public final TimeShiftHost playerController;
    public final ProgramsTable<Program> playbackSource;
    public final Observable<SessionError> sessionSource;
    public final FixedPreference settings;

    public SessionPlaybackPosition(ChannelTuner context,
                                   TimeShiftHost playerController,
                                   ProgramsTable playbackSource,
                                   PublishRelay sessionSource) {
        this.context = context;
        this.playerController = playerController;
        this.playbackSource = playbackSource;
        this.sessionSource = sessionSource;
        Analytics analytics = Analytics.instance;
        Objects.requireNonNull(analytics);
        settings = analytics.component.getDebugPrefs().curProgramTrackingDisable;

        ((TimeShiftSession) playerController).addTimeShiftListener(this);
        // Builds the first pipeline with no controller, so it runs from construction on
        // noPositionSource before any controller is reported.
        updateEvents(null);
    }

    @Override
    public final void onTimeShiftControllerChanged(@Nullable TimeShiftController timeShiftController) {
        updateEvents(timeShiftController);
    }

    public final void updateEvents(@Nullable TimeShiftController timeShiftController) {
        // Dropping the previous subscriptions first means only the newest controller's positions
        // feed events. The relay itself is kept, so its subscribers never have to resubscribe.
        disposables.clear();

        Observable positionSource;
        if (timeShiftController == null) {
            positionSource = noPositionSource;
        } else {
            if (!BuildFlags.TIME_SHIFT_IS_SUPPORTED) {
                throw new IllegalStateException("API 23 is required for time-shift");
            }
            positionSource = timeShiftController.bufferedSizeSubject;
        }

        Scheduler scheduler = Schedulers.computation();
        // position re-sampled at a fixed interval
        Observable sampledPositions = Observable.combineLatest(
                positionSource,
                Observable.interval(0L, updateIntervalMillis, TimeUnit.MILLISECONDS, scheduler),
                new MultiEventHandler(28));
        MultiEventHandler distinctCheck = new MultiEventHandler(29);
        Objects.requireNonNull(sampledPositions);
        // share() lets tuningPositions and the error branch's withLatestFrom use one subscription
        // to the sampled positions instead of two.
        Observable positions = sampledPositions.distinctUntilChanged(distinctCheck).share();
        Observable tuningPositions = Observable.combineLatest(context.currentChannel, positions, new MultiEventHandler(25));
        MultiEventHandler errorMapper = new MultiEventHandler(26);
        Observable<SessionError> errors = sessionSource;
        Objects.requireNonNull(errors);
        Observable mappedErrors = errors.filter(errorMapper);
        MultiEventHandler errorCombiner = new MultiEventHandler(27);
        // withLatestFrom drops any error that arrives before positions has emitted. After mapping,
        // distinctUntilChanged keeps equal consecutive events from reaching the relay.
        Observable playbackEvents = Observable.merge(tuningPositions, mappedErrors.withLatestFrom(positions, errorCombiner))
                .observeOn(scheduler)
                .flatMap(new SwitchFunction(this, 10))
                .distinctUntilChanged();

        // The relay receives values only: stream errors go to the logger, and the relay stays open
        // for the next rebuild.
        disposables.add(playbackEvents.subscribe(
                events,
                LoggingErrorConsumerFactory.create(logger, "session playback pos events", null),
                Functions.EMPTY_ACTION));
    }

    public abstract static class PlaybackEvent {
        /**
         * Active means a session is present and it carries a time-shift program.
         */
        public final boolean isActive() {
            TuningInfo s = getSession();

            return s != null && s.getTimeShiftProgram() != null;
        }

        @Override
        public final String toString() {
            TuningInfo session = getSession();

            if (session == null) {
                return "Event{stopped}";
            }

            Program rec = getRecording();
            Program tsProg = session.getTimeShiftProgram();

            // Example: an inactive event whose position equals the noPosition sentinel prints
            // "live" in place of a timestamp. Every other position, including the sentinel while
            // active, is formatted by TimeFormat.
            return "Event{"
                    + session.getChannelInfo().getDisplayName()
                    + " (" + session.getChannelId() + "), "
                    + (rec != null ? "program: " + rec.getTitle() + " (" + rec.getId() + "), " : "")
                    + (tsProg != null ? ("recording: " + tsProg.getTitle() + ", ") : "")
                    + " "
                    + (!isActive() && getPosition() == -9223372036854775807L ? "live" : TimeFormat.formatTimestamp(getPosition()))
                    + "}";
        }

        public abstract long getPosition();

        @Nullable
        public abstract BrowsableChannel getRecording();

        @Nullable
        public abstract TuningInfo getSession();
    }
}
