package app.tvinput;

import androidx.annotation.Nullable;

import analytics.Analytics;
import binding.TimeShiftHost;
import binding.TimeShiftListener;
import device.BuildFlags;
import app.analytics3.SwitchFunction;
import model.BaseProgram;
import app.tvcontent.Program;
import app.playback.TimeFormat;
import prefs.store.FixedPreference;
import app.rx.LoggingErrorConsumerFactory;
import rxops.Operators;
import app.session.SessionError;
import timeshift.TimeShiftController;
import tuning.TuningInfo;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import zh.d2_2;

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
    public static final zh.s0 noPositionSource = mh.u_2.x(noPosition);

    public final oh.b_2 disposables = new oh.b_2(0);
    public final gg.b_2<SessionPlaybackPosition.PlaybackEvent> events = new gg.b_2<>();

    public final ChannelTuner context;
    public final TimeShiftHost playerController;
    public final ProgramsTable<Program> playbackSource;
    public final mh.u_2<SessionError> sessionSource;
    public final FixedPreference settings;

    public SessionPlaybackPosition(ChannelTuner context,
                                   TimeShiftHost playerController,
                                   ProgramsTable playbackSource,
                                   gg.c_2 sessionSource) {
        this.context = context;
        this.playerController = playerController;
        this.playbackSource = playbackSource;
        this.sessionSource = sessionSource;
        Analytics analytics = Analytics.instance;
        Objects.requireNonNull(analytics);
        settings = analytics.components.settingsStore().playbackSettings;

        ((TimeShiftSession) playerController).addTimeShiftListener(this);
        // Built with no controller, so the chain starts from noPositionSource until a time-shift
        // controller arrives.
        updateEvents(null);
    }

    @Override
    public final void onTimeShiftControllerChanged(@Nullable TimeShiftController timeShiftController) {
        updateEvents(timeShiftController);
    }

    public final void updateEvents(@Nullable TimeShiftController timeShiftController) {
        // Every controller change rebuilds the whole chain from scratch.
        disposables.f();

        mh.u_2 positionSource;
        if (timeShiftController == null) {
            positionSource = noPositionSource;
        } else {
            // A time-shift controller with time-shift unsupported is an inconsistent state and
            // throws.
            if (!BuildFlags.TIME_SHIFT_IS_SUPPORTED) {
                throw new IllegalStateException("API 23 is required for time-shift");
            }
            positionSource = timeShiftController.positions;
        }

        mh.b0_2 scheduler = mi.a_2.b;
        // position re-sampled at a fixed interval
        mh.u_2 sampledPositions = mh.u_2.i(
                positionSource,
                mh.u_2.w(0L, updateIntervalMillis, TimeUnit.MILLISECONDS, scheduler),
                new Operators(28));
        Operators distinctCheck = new Operators(29);
        Objects.requireNonNull(sampledPositions);
        zh.f1_2 positions = new zh.s_2<>(sampledPositions, sh.a_2.a, distinctCheck).E();
        mh.u_2 tuningPositions = mh.u_2.i(context.tunings, positions, new Operators(25));
        Operators errorMapper = new Operators(26);
        mh.u_2<SessionError> errors = sessionSource;
        Objects.requireNonNull(errors);
        zh.a0_2 mappedErrors = new zh.a0_2<>(errors, errorMapper);
        Operators errorCombiner = new Operators(27);
        // One stream combines tunings with positions. The other maps session errors and pairs them
        // with the same positions.
        mh.u_2 playbackEvents = mh.u_2.y(tuningPositions, new d2_2<>(mappedErrors, positions, errorCombiner))
                .z(scheduler)
                .r(new SwitchFunction(this, 10))
                .n();

        // Failures in the chain are logged under the session playback position tag.
        disposables.b(playbackEvents.F(
                events,
                LoggingErrorConsumerFactory.create(logger, "session playback pos events", null),
                sh.a_2.c));
    }

    public abstract static class PlaybackEvent {
        /**
         * Active only when a session exists and it has a time-shift program.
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

            BaseProgram rec = getRecording();
            BaseProgram tsProg = session.getTimeShiftProgram();

            // For example, "Event{<format> (42), program: News (7),  live}". The extra space comes
            // from the fixed " " after the optional parts.
            return "Event{"
                    + session.getChannelInfo().getFormat()
                    + " (" + session.getChannelId() + "), "
                    + (rec != null ? "program: " + rec.getTitle() + " (" + rec.getId() + "), " : "")
                    + (tsProg != null ? ("recording: " + tsProg.getTitle() + ", ") : "")
                    + " "
                    + (!isActive() && getPosition() == -9223372036854775807L ? "live" : TimeFormat.format(getPosition()))
                    + "}";
        }

        public abstract long getPosition();

        @Nullable
        public abstract Program getRecording();

        @Nullable
        public abstract TuningInfo getSession();
    }
}
