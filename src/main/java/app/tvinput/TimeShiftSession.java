/*
 * Adds time-shift control to a TV input playback session. It picks a controller for each tune,
 * reports start and current positions to the platform, and runs pause, resume, seek and speed
 * changes on the main thread. With the recordings API on, playback preparation is deferred.
 * selectTimeShift first tears down any previous controller, then tries a catchup controller, then
 * an in-memory one when no recording was requested. It announces the choice to controllerListeners
 * and either plays the recording or falls back to the base session's preparation. Queued player
 * actions share one CompositeDisposable that stopController clears, and the position getters both
 * read and update fields on the current controller.
 */
package app.tvinput;

import android.media.PlaybackParams;
import android.net.Uri;

import analytics.Analytics;
import binding.TimeShiftListener;
import app.callback.TimeShiftControl;
import checks.Assertions;
import app.error.ErrorMessage;
import app.errors.PlaybackErrorMapper;
import app.mappers.SessionMapper;
import app.tvstatus.TimeShiftStatusUtil;
import app.playback.ErrorRecoverPlan;
import app.playback.PlayerController;
import app.playback.PlayerSource;
import app.playback.TimeFormat;
import app.rx.LoggingErrorConsumerFactory;
import app.rx.RxTrace;
import app.session.SessionError;
import app.session.SessionErrorValue;
import app.tvinput.PlayerActionTask;
import app.auth.ActionRunnable;
import app.tvcontent.Catchup;
import app.tvcontent.RecordingBase;
import org.apache.commons.lang3.exception.ExceptionUtils;
import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;
import by.rennelor.iptv4atv.tvinput.service.SessionPlayerMixin;
import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.InMemoryConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.TimeShiftConfig;
import by.rennelor.iptv4atv.tvinput.service.exceptions.RecordingExpiredException;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;
import by.rennelor.soltedor.R;
import by.rennelor.uri.UriUtils;
import device.BuildFlags;
import prefs.store.FixedPreference;
import stream.StreamTypeUtils;
import timeshift.InMemoryTimeShiftController;
import timeshift.TimeShiftCatchup;
import timeshift.TimeShiftController;
import tuning.TuningInfo;

import com.jakewharton.rxrelay3.BehaviorRelay;
import com.jakewharton.rxrelay3.PublishRelay;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.internal.functions.Functions;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;

public abstract class TimeShiftSession
    extends SessionPlayerMixin
    implements TimeShiftControl, TimeShiftController.ControllerListener {

    /**
     * Passed to selectInMemory as its isInMemoryEnabled argument when a controller is chosen.
     */
    public final BehaviorRelay<Boolean> inMemoryEnabled;
    /**
     * Follows the debug preference that turns time-shift off; a true value makes selectTimeShift
     * skip both kinds of controller.
     */
    public final BehaviorRelay<Boolean> forceDisabled;
    public final BehaviorRelay<TimeShiftConfig> timeShiftConfig;

    /**
     * Null while no controller is active; set by selectTimeShift and reset by stopController,
     * which has to run before another controller is selected.
     */
    public TimeShiftController timeShiftController = null;

    /**
     * Player volume saved by {@link #setMuted} while the player is muted.
     * <p>
     * The value of -1 means not set.
     */
    public float savedVolume = -1f;

    /**
     * The same list object as playbackListeners, not a copy, so listeners added under either name
     * are seen under both.
     */
    public final CopyOnWriteArrayList<TimeShiftListener> controllerListeners =
        playbackListeners;

    /**
     * Holds each player action queued by setPlaybackParams, pause, resume and seekTo, so
     * stopController can dispose all of them in one clear call.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    /** The time-shift actions run on the player's thread, after the system call returns. */
    public final Scheduler playerScheduler = AndroidSchedulers.mainThread();

    public TimeShiftSession(IptvTvInputService tvInputService,
                            ChannelTuner channelTuner,
                            BehaviorRelay<TimeShiftConfig> timeShiftConfig,
                            BehaviorRelay<Boolean> inMemoryEnabled,
                            PublishRelay<SessionError> errorSubject,
                            GuideStore playerSettings,
                            Logger logger) {

        super(tvInputService, channelTuner, errorSubject, playerSettings, logger);

        this.timeShiftConfig = timeShiftConfig;
        this.inMemoryEnabled = inMemoryEnabled;

        FixedPreference debugPref = Analytics.instance.component.getDebugPrefs().timeShiftForceDisable;
        // Seeded with the preference's current value, so getValue returns a value before the first
        // change arrives. Later changes are delivered on the playerSettings scheduler and pushed
        // into the relay, and errors are only logged.
        BehaviorRelay<Boolean> forceDisabledRelay = BehaviorRelay.createDefault((Boolean) debugPref.value);
        debugPref.asObservable()
                 .compose(playerSettings.scheduler())
                 .subscribe(
                     forceDisabledRelay,
                     LoggingErrorConsumerFactory.create(logger, "Time-Shift debug prefs", null),
                     Functions.EMPTY_ACTION
                 );
        this.forceDisabled = forceDisabledRelay;

        addListener(new PlaybackListener((BaseOverlayService) this));
    }

    public static Completable selectTimeShift(TimeShiftSession thiz,
                                         TuningInfo tuningInfo) throws RecordingExpiredException,
                                                                       UriUtils.BadUrlException {

        // A non-null recording limits the choice to catchup and also decides whether playRecording
        // or the normal preparation is returned at the end.
        final RecordingBase requestRecording = tuningInfo.getTimeShiftProgram();

        // Stopping first clears the previous controller, which the assertion below requires, and a
        // fresh player controller is then created for the new source.
        thiz.stopController();
        thiz.createPlayerController();

        PlayerController playerController = Objects.requireNonNull(thiz.playerController);
        PlayerSource playerSource = thiz.createMediaSourceInfo(tuningInfo);

        Assertions.assertFlag(BuildFlags.TIME_SHIFT_IS_SUPPORTED);
        Assertions.check(
            "Time shift processor was selected already",
            thiz.timeShiftController == null
        );

        TimeShiftController newController = null;
        // When time-shift is forced off, status code 1 is reported and no controller is chosen, so
        // a requested recording also falls through to normal preparation and is logged as an
        // error.
        if (Boolean.TRUE.equals(thiz.forceDisabled.getValue())) {
            thiz.logger.debug("Time-shift force disabled");
            TimeShiftStatusUtil.notifyTimeShiftStatus(thiz.tvSession, 1);
        } else {
            final Catchup requestCatchup = tuningInfo.getChannelInfo().getOptions().getCatchup();
            newController = selectCatchup(
                requestCatchup,
                requestRecording,
                playerController,
                playerSource,
                thiz.timeShiftConfig,
                thiz
            );

            if (newController != null) {
                thiz.logger.debug("Time-shift selected: catchup");
            } else if (requestRecording == null) {
                newController = selectInMemory(
                    Boolean.TRUE.equals(thiz.inMemoryEnabled.getValue()),
                    playerController,
                    playerSource,
                    thiz.timeShiftConfig,
                    thiz
                );

                if (newController != null) {
                    thiz.logger.debug("Time-shift selected: in-memory");
                }
            }
        }

        if (newController != null) {
            thiz.timeShiftController = newController;

            // Listeners learn of a new controller only when one was chosen; otherwise they keep
            // the null that stopController announced.
            for (TimeShiftListener listener : thiz.controllerListeners) {
                listener.onTimeShiftControllerChanged(newController);
            }
        }

        final Completable publishTask;
        // A recording is played through the controller. Without a controller, a requested
        // recording is logged as an error and playback is prepared as an ordinary tune.
        if (thiz.timeShiftController != null && requestRecording != null) {
            publishTask = thiz.timeShiftController.playRecording(requestRecording);
        } else {
            if (requestRecording != null) {
                thiz.logger.error("Failed to select time-shift controller for recorded program");
            }

            publishTask = thiz.superPreparePlayback(tuningInfo);
        }

        return publishTask;
    }

    /**
     * @return in-memory controller if it suits the request, null otherwise.
     */
    private static TimeShiftController selectInMemory(boolean isInMemoryEnabled,
                                                      PlayerController playerController,
                                                      PlayerSource dataSourceRequest,
                                                      BehaviorRelay<TimeShiftConfig> timeShiftConfig,
                                                      TimeShiftController.ControllerListener listener) {
        // A null config throws instead of returning null, so a missing default is not mistaken for
        // in-memory mode being switched off.
        TimeShiftConfig config = timeShiftConfig.getValue();
        if (config == null) {
            throw new NullPointerException("Default configuration is required");
        }

        InMemoryConfig inMemoryConfig = config.getInMemory();
        // Rejected when the config disables in-memory mode, or when the session flag is true and
        // the config does not allow it. For example, enabled=true, flag=true and
        // allowIfRecordingEnabled=false return null.
        if (!inMemoryConfig.enabled() || (isInMemoryEnabled && !inMemoryConfig.allowIfRecordingEnabled())) {
            return null;
        }

        int streamType = dataSourceRequest.index;
        // Only stream types 0, 2, 4 and 5 pass; any other index is logged by its name and
        // rejected.
        if (streamType != 0 && streamType != 2 && streamType != 5 && streamType != 4) {
            InMemoryTimeShiftController.LOG.debug(
                "Unsupported stream type: {}. Reject.",
                StreamTypeUtils.typeName(streamType)
            );
            return null;
        }

        return new InMemoryTimeShiftController(playerController, config.getInMemory(), listener);
    }

    /**
     * @return catchup controller if it suits the request, null otherwise.
     */
    private static TimeShiftController selectCatchup(Catchup requestCatchup,
                                                     RecordingBase requestRecording,
                                                     PlayerController playerController,
                                                     PlayerSource dataSourceRequest,
                                                     BehaviorRelay<TimeShiftConfig> timeShiftConfig,
                                                     TimeShiftController.ControllerListener listener)
        throws RecordingExpiredException, UriUtils.BadUrlException {
        if (requestCatchup == null) {
            return null;
        }

        TimeShiftConfig config = timeShiftConfig.getValue();
        if (config == null) {
            throw new NullPointerException("Default configuration is required");
        }

        CatchupConfig catchupConfig = config.getCatchup();
        if (!catchupConfig.enabled()) {
            return null;
        }

        Catchup catchup = requestCatchup;
        // A day count of -1 is replaced with the config's fallback value. When withDays returns
        // null, catchup is refused and a warning is logged.
        if (catchup.getDays() == -1) {
            catchup = catchup.withDays(catchupConfig.daysIfMissing());
            if (catchup == null) {
                TimeShiftCatchup.LOG.warn("Catchup days is missing and fallback is disabled.");
                return null;
            }
            TimeShiftCatchup.LOG.warn("Fallback catchup days to {}", catchup.getDays());
        }

        // A requested recording must have type 0 to be used. If its expiration time is before
        // now, an exception is thrown instead of returning null.
        if (requestRecording != null) {
            // A recording request in a build without the recordings API throws instead of
            // returning null.
            if (!BuildFlags.RECORDINGS_API) {
                throw new IllegalStateException("Recordings API is not available");
            }
            if (requestRecording.getInternalProviderFlag3() != 0) {
                return null;
            }
            long now = System.currentTimeMillis();
            if (requestRecording.getExpireTimeUtcMillis() < now) {
                throw new RecordingExpiredException(requestRecording.getExpireTimeUtcMillis());
            }
        }

        // The possibly adjusted catchup, not the original request, goes to the controller.
        return new TimeShiftCatchup(
            catchup,
            catchupConfig,
            requestRecording,
            playerController,
            dataSourceRequest,
            listener
        );
    }

    /**
     * Handles processor error.
     */
    public static void handleError(TimeShiftSession thiz, Throwable error) {
        // Searches the whole cause chain, so a NotImplementedException wrapped in another
        // exception is also reported as a session error instead of starting a recovery.
        if (ExceptionUtils.throwableOfType(error, NotImplementedException.class) != null) {
            ErrorMessage.Builder errorInfo =
                PlaybackErrorMapper.toErrorInfo(thiz.getContext(), error);
            thiz.errorSubject.accept(new SessionErrorValue(error, errorInfo, 1, 2));
        } else {
            // Other errors go through the session's player error handling first, and then the same
            // plan is handed to the player controller if one exists.
            ErrorRecoverPlan errorRecoverPlan = new ErrorRecoverPlan(error, true, 3, -1, 1);
            thiz.onPlayerError(error, errorRecoverPlan);

            PlayerController playerController = thiz.playerController;
            if (playerController != null) {
                playerController.onRecover(errorRecoverPlan);
            }
        }
    }

    @Override
    public final void timeShiftPlay(Uri tuneUri) {
        // cache makes the row lookup and mapping run once and replays the result to every
        // subscriber the tuner attaches.
        Single rows = TvDao.observeRow(tuneUri, RecordingBase.DEFINITION);
        Single playback = rows.flatMap(new SessionMapper(this, 13)).cache();
        channelTuner.startTune(tuneUri, playback);
        // The performance counter is incremented after the tune has been started, not when the
        // deferred row lookup finishes.
        perfTrace.incrementMetric(R.string.fb_perf_tv_session_time_shift_play);
    }

    @Override
    public final Completable preparePlayback(TuningInfo tuningInfo) {
        if (!BuildFlags.RECORDINGS_API) {
            // Without the recordings API, the base preparation is returned directly and no
            // time-shift controller is selected.
            return superPreparePlayback(tuningInfo);
        }

        // With the recordings API on, playback preparation is deferred to selectTimeShift.
        return Completable.defer(new SwitchCallable(1, this, tuningInfo));
    }

    /**
     * Lets the static selectTimeShift reach the superclass implementation, which a static method
     * cannot call through super.
     */
    private Completable superPreparePlayback(TuningInfo tuningInfo) {
        return super.preparePlayback(tuningInfo);
    }

    public final void addListener(TimeShiftListener listener) {
        // Adding the same listener twice fails the check, so each listener is notified once per
        // controller change.
        boolean isPresent = controllerListeners.contains(listener);
        Assertions.check("Already listening: " + listener, !isPresent);
        controllerListeners.add(listener);
    }

    public final void setMuted(boolean muted) {
        // A savedVolume of -1 means not muted. A second mute keeps the first saved volume instead
        // of saving 0, and unmuting with nothing saved does nothing. For example, volume 0.7 is
        // saved and set to 0 on mute, then restored to 0.7 with savedVolume reset to -1 on unmute.
        if (muted
            && savedVolume == -1) {
            float currentVolume = volume.getValue();
            logger.debug("Mute player. Current volume: {}", savedVolume = currentVolume);
            setVolume(0f);
        } else if (!muted && savedVolume != -1) {
            logger.debug("Restoring player volume: {}", savedVolume);
            setVolume(savedVolume);

            savedVolume = -1;
        }
    }

    public final void stopController() {
        Assertions.assertFlag(BuildFlags.TIME_SHIFT_IS_SUPPORTED);

        // Pending player actions are disposed before the controller they would act on is
        // destroyed.
        disposables.clear();

        if (timeShiftController != null) {
            timeShiftController.destroy();

            timeShiftController = null;

            // Listeners receive null only when a controller was actually removed, while status
            // code 2 is reported on every call that passes the assertion.
            for (TimeShiftListener listener : controllerListeners) {
                listener.onTimeShiftControllerChanged(null);
            }
        }

        TimeShiftStatusUtil.notifyTimeShiftStatus(tvSession, 2);
    }

    @Override
    public final void setPlaybackParams(PlaybackParams params) {
        // The disposable is kept in disposables so stopController can cancel the action if it has
        // not run yet. Failures reach ErrorForwardConsumer, whose mode argument differs for each
        // queued action.
        disposables.add(RxTrace.trace(
            new ActionRunnable(3, this, params),
            playerScheduler,
            new ErrorForwardConsumer(this, 0)
        ));

        perfTrace.incrementMetric(R.string.fb_perf_tv_session_time_shift_playback_params);
    }

    @Override
    public final long getCurrentPosition() {
        perfTrace.incrementMetric(R.string.fb_perf_tv_session_time_shift_get_current_pos);
        TimeShiftController controller = timeShiftController;
        // Long.MIN_VALUE is returned when there is no controller or the final position equals the
        // marker Long.MIN_VALUE + 1, which this method never passes to the caller.
        long position = Long.MIN_VALUE;
        if (controller != null) {
            long current = controller.getPosition();
            // pauseStartPos is overwritten with the raw position and then, if that is not the
            // marker, with the capped one, so getStartPosition later reads the latest stored
            // value.
            controller.pauseStartPos = current;
            if (current != -9223372036854775807L) {
                // The position is capped at now minus oneSecondMs, so it never gets
                // closer to live than that offset.
                long bounded = Math.min(
                    current,
                    System.currentTimeMillis() - TimeShiftController.oneSecondMs);
                controller.pauseStartPos = bounded;
                long paused = controller.pausePos;
                if (paused != -9223372036854775807L && paused != bounded) {
                    // move the paused position towards the current one by at most 500 ms per call
                    long fullShift = bounded - paused;
                    // For bounded 10000 and paused 8800, the full shift is 1200 and 500 is
                    // applied, leaving pausePos at 9300. For a full shift of -300, the whole -300
                    // is applied in one call.
                    long appliedShift = Math.min(500L, Math.abs(fullShift)) * Long.signum(fullShift);
                    TimeShiftController.LOG.debug(
                        "Updating paused position to match current position: {} (applied: {}{})",
                        TimeFormat.formatTimestamp(controller.pauseStartPos),
                        TimeFormat.formatSeconds(appliedShift, true),
                        appliedShift == fullShift
                            ? ""
                            : ", full: " + TimeFormat.formatSeconds(fullShift, true));
                    controller.pausePos += appliedShift;
                }
            }
            long reported = controller.pauseStartPos;
            // The marker is replaced with unknownPosition before being published, so subscribers
            // of bufferedSizeSubject never receive it.
            controller.bufferedSizeSubject.onNext(
                reported == -9223372036854775807L ? TimeShiftController.unknownPosition.longValue() : reported);
            long result = controller.pauseStartPos;
            if (result != -9223372036854775807L) {
                position = result;
            }
        }
        return position;
    }

    @Override
    public final void resume() {
        // Resume and pause queue the same task class with modes 1 and 0, each paired with its own
        // error-forwarding mode.
        disposables.add(RxTrace.trace(
            new PlayerActionTask(this, 1),
            playerScheduler,
            new ErrorForwardConsumer(this, 3)
        ));

        perfTrace.incrementMetric(R.string.fb_perf_tv_session_time_shift_resume);
    }

    @Override
    public final void pause() {
        disposables.add(RxTrace.trace(
            new PlayerActionTask(this, 0),
            playerScheduler,
            new ErrorForwardConsumer(this, 2)
        ));

        perfTrace.incrementMetric(R.string.fb_perf_tv_session_time_shift_pause);
    }

    @Override
    public final long getStartPosition() {
        perfTrace.incrementMetric(R.string.fb_perf_tv_session_time_shift_get_start_pos);
        TimeShiftController controller = timeShiftController;
        long position = Long.MIN_VALUE;
        if (controller != null) {
            long start = controller.getEndPosition();
            // Long.MIN_VALUE from getEndPosition falls back to the position last stored in
            // pauseStartPos by getCurrentPosition.
            if (start == Long.MIN_VALUE) {
                start = controller.pauseStartPos;
                TimeShiftController.LOG.debug(
                    "Resuming playback by reporting start pos as {}",
                    TimeFormat.formatTimestamp(start));
            } else if (controller.isLive()) {
                // For live streams, the start is kept at least oneSecondMs behind the
                // current position. Both values must be set for this to apply.
                if (start != -9223372036854775807L) {
                    long current = controller.pauseStartPos;
                    if (current != -9223372036854775807L) {
                        start = Math.min(start, current - TimeShiftController.oneSecondMs);
                    }
                }
            }
            // The start is published the same way getCurrentPosition publishes the current
            // position, with the marker replaced by unknownPosition.
            controller.bufferedDurationSubject.onNext(
                start == -9223372036854775807L ? TimeShiftController.unknownPosition.longValue() : start);
            if (start != -9223372036854775807L) {
                position = start;
            }
        }
        return position;
    }

    @Override
    public final void seekTo(long positionMs) {
        // The position is captured in the task when seekTo is called, and the seek itself runs
        // later on the main thread.
        disposables.add(RxTrace.trace(
            new SeekOrLogoTask(this, positionMs, 0),
            playerScheduler,
            new ErrorForwardConsumer(this, 1)
        ));

        perfTrace.incrementMetric(R.string.fb_perf_tv_session_time_shift_seek_to);
    }
}
