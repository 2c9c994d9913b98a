/*
 * Runs a recording session on a TV input by driving a catch-up recorder for the currently tuned
 * channel. A start request checks the tuner and the time-shift config, creates the recorder and
 * marks the session as recording through recordingStartTime, programUri and recorder; a stop
 * request only asks that recorder to finish early. onProgramInfo looks up the bookmark row for the
 * recorded program, onRecordingFinished sends an analytics event and inserts the recording row,
 * and onRecordingError resets the three recording fields. Failures are published on errorRelay.
 * release ends the session: it disposes all subscriptions, detaches the session from its service
 * and clears service, so a second release is ignored.
 */
package app.tvinput;

import android.net.Uri;

import analytics.AnalyticsHub;
import app.analytics3.MultiActionConsumer;
import app.catchup.CatchupListener;
import app.catchup.CatchupRecorder;
import app.catchup.RecordingTask;
import app.debugview.NotificationsController;
import app.error.ErrorMessage;
import app.errors.ServiceErrorMapper;
import app.events.Recording;
import app.playback.DeferredTask;
import app.playback.TimeFormat;
import app.rx.LoggingErrorConsumer;
import app.rx.LoggingErrorConsumerFactory;
import app.session.SessionError;
import app.session.SessionErrorRestarter;
import app.session.SessionErrorValue;
import app.tvcontent.Bookmark;
import app.tvcontent.Catchup;
import app.tvcontent.Program;
import app.tvcontent.ProgramFullValue;
import app.tvcontent.RecordingBase;
import app.tvplayer.RecordingListener;
import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;
import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.TimeShiftConfig;
import by.rennelor.iptv4atv.tvinput.service.exceptions.RecordingInProgressAlreadyException;
import by.rennelor.iptv4atv.tvinput.service.exceptions.RecordingIsNotAvailableException;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.ProgramsDao;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;
import by.rennelor.soltedor.R;
import checks.Assertions;
import com.jakewharton.rxrelay3.BehaviorRelay;
import com.jakewharton.rxrelay3.PublishRelay;
import leaks.LeakWatcher;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.functions.Functions;
import analytics.Analytics;
import tuning.TuningInfo;
import tvinput.TunedEvent;
import tvinput.TuningEvent;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public final class RecordingSession extends RecordingSession2 implements RecordingListener, CatchupListener.Callback {

    public static final int NONE = 0;
    public static final long ONE_MINUTE_MILLIS = TimeUnit.MINUTES.toMillis(1L);

    /**
     * Holds the two tuner subscriptions, the errorRelay subscription and any pending program-info
     * lookups; release disposes them all at once.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final GuideStore sessionState;
    public final String channelId;
    /**
     * Errors published here, including those this class emits, also reach the
     * SessionErrorRestarter subscribed in the constructor.
     */
    public final PublishRelay<SessionError> errorRelay;
    public final NotificationsController sessionHelper;
    public final ChannelTuner channelTuner;

    /**
     * Read with getValue in onStartRecording2, so it must already hold a config by then or
     * requireNonNull throws.
     */
    public final BehaviorRelay<TimeShiftConfig> timeShiftConfigProvider;

    // -9223372036854775807L marks "not recording"
    public long recordingStartTime = -9223372036854775807L;
    /**
     * Set only by a successful start and cleared with the sentinel; it is compared against
     * repeated start requests and is the row looked up in onProgramInfo.
     */
    public Uri programUri;
    /**
     * Non-null from a successful start until onRecordingError or release clears it; stop requests
     * go through it.
     */
    public CatchupRecorder recorder;

    public RecordingSession(
            IptvTvInputService service,
            String channelId,
            ChannelTuner channelTuner,
            BehaviorRelay<TimeShiftConfig> timeShiftConfigProvider,
            NotificationsController sessionHelper,
            PublishRelay<SessionError> errorRelay,
            GuideStore sessionState,
            Logger logger) {
        super(service, logger);

        this.channelId = channelId;
        this.timeShiftConfigProvider = timeShiftConfigProvider;
        this.sessionState = sessionState;
        this.sessionHelper = sessionHelper;
        this.errorRelay = errorRelay;
        this.channelTuner = channelTuner;

        // Paired with removeFilter in release.
        addFilter(channelTuner);

        // Registration undone by removeListener in release.
        BaseTvSession.addListener(this, recordingListeners);

        Observable tunerEvents = channelTuner.events;
        // Kind 1 asserts that no recording is running whenever a tuning starts.
        disposables.add(tunerEvents
                .ofType(TuningEvent.class)
                .subscribe(
                        new RecordingSessionConsumer(this, 1),
                        LoggingErrorConsumerFactory.create(logger, "tuning", null),
                        Functions.EMPTY_ACTION));

        // Kind 2 reports the tuned channel's URI to the session's mixin.
        disposables.add(tunerEvents
                .ofType(TunedEvent.class)
                .subscribe(
                        new RecordingSessionConsumer(this, 2),
                        LoggingErrorConsumerFactory.create(logger, "tuned", null),
                        Functions.EMPTY_ACTION));

        // Disposed with the rest in release, so errors published after release are no longer
        // handled here.
        disposables.add(errorRelay.subscribe(new SessionErrorRestarter(this)));
    }

    @Override
    public final void onStartRecording2(Uri uri) {

        // Already recording: the same URI is a repeated request and is only logged, while a
        // different URI is rejected with RecordingInProgressAlreadyException; in both cases the
        // running recording's state is left unchanged.
        if (recordingStartTime != -9223372036854775807L) {
            if (Objects.equals(programUri, uri)) {
                logger.warn("Got recording request while already recording [{}]. Ignore.", programUri);
            } else {
                logger.error("Got recording request for [{}] while already recording [{}]. Ignore.", uri, programUri);

                RecordingInProgressAlreadyException error = new RecordingInProgressAlreadyException();
                ErrorMessage.Builder println = ServiceErrorMapper.toErrorInfo(getService(), error);
                errorRelay.accept(new SessionErrorValue(error, println, 1, 2));
            }
            return;
        }

        // When the sentinel is set no recorder may remain; onRecordingError and the failure branch
        // below clear both together.
        Assertions.assertTrue(recorder == null);

        IptvTvInputService service = getService();
        CatchupRecorder newRecorder = null;
        Exception error;

        TuningInfo info = channelTuner.getCurrentChannel();
        // Not tuned: no recorder is created and "Not Tuned" becomes the reported error.
        if (info == null) {
            logger.error("Cannot start recording: not tuned");
            error = new RuntimeException("Not Tuned");

        } else {

            TimeShiftConfig config = timeShiftConfigProvider.getValue();
            Objects.requireNonNull(config);

            // Returns null when the channel has no catch-up, the config disables catch-up
            // recording, or the channel's catch-up days are -1 and no positive default is
            // configured.
            newRecorder = createCatchupRecorder(info, config.getCatchup());
            if (newRecorder != null) {
                error = null;

            } else {

                CatchupConfig catchupConfig = config.getCatchup();
                // With catch-up recording enabled in the config, the null recorder must come from
                // the channel itself, so the no-catch-up message is used; otherwise the config
                // turned recording off and the media-unsupported message is used.
                if (catchupConfig.enabled() && catchupConfig.recording()) {
                    logger.error("Channel {} does not support catchup. Cannot record it.", info.getChannelInfo());
                    error = new RecordingIsNotAvailableException(
                            service.getString(R.string.err_recording_not_available_channel_no_catchup,
                                    info.getChannelInfo().getId()));

                } else {
                    error = new RecordingIsNotAvailableException(
                            service.getString(R.string.err_recording_not_available_media_unsupported,
                                    info.getChannelInfo().getId()));
                }
            }
        }

        // Every branch that leaves newRecorder null also sets error, so the failure path below
        // always publishes a non-null error.
        if (newRecorder == null) {
            logger.error("Failed to select recorder");
        }

        recorder = newRecorder;
        if (recorder != null) {
            // The start time is stored before the recorder receives the URI, so the session
            // already counts as recording when the recorder starts; onStopRecording2 measures the
            // duration from it.
            recordingStartTime = System.currentTimeMillis();
            logger.debug("Starting recording at {}", TimeFormat.formatTimestamp(recordingStartTime));
            programUri = uri;
            recorder.consumer(uri);

        } else {
            // Resets to not-recording so a later start request is accepted rather than treated as
            // a duplicate.
            programUri = null;
            recordingStartTime = -9223372036854775807L;

            ErrorMessage.Builder println = ServiceErrorMapper.toErrorInfo(service, error);
            errorRelay.accept(new SessionErrorValue(error, println, 3, 4));
        }
    }

    @Override
    public final void onStopRecording2() {
        // A stop without a running recording is logged and ignored.
        if (recordingStartTime == -9223372036854775807L) {
            logger.error("Recording was not started.");
            return;
        }

        long recordNowMs = System.currentTimeMillis();
        // For example, a start at 1,000 ms and a stop at 61,000 ms give 60,000 ms, which is logged
        // as one minute.
        long recordDurationMs = recordNowMs - recordingStartTime;
        logger.debug("Stopping recording at {} (duration: {}) for the program: {}",
                TimeFormat.formatTimestamp(recordNowMs),
                TimeFormat.formatSeconds(recordDurationMs, false),
                programUri);

        CatchupListener recorder = this.recorder;
        Objects.requireNonNull(recorder);
        // Only asks the recorder to finish early; recordingStartTime, programUri and recorder are
        // left unchanged by this method.
        recorder.finishEarly();
    }

    /** Runs the task on the main thread, where the session's callbacks run (the catch-up recorder's finish). */
    public final void post(Runnable task) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(task);
    }

    /**
     * Builds a Recording analytics event from the finished task, then inserts the recording row on
     * the session's thread and handles the result on the main thread.
     */
    public final void onRecordingFinished(RecordingTask task) {
        logger.debug("Finishing recording with {}", task);

        AnalyticsHub analytics = Analytics.hub();
        TuningInfo tuningInfo = task.session;

        Assertions.expect("Catchup recording expected",
                tuningInfo.getChannelInfo().getOptions().getCatchup() != null);
        final String channelTitle = tuningInfo.getChannelInfo().getDisplayName();
        final Program program = task.program;
        final String programTitle = program == null ? null : program.getTitle();

        TimeUnit unit = TimeUnit.MILLISECONDS;
        RecordingBase recording = task.recording;
        RecordingBase recordingValue = (RecordingBase) recording;
        // For example, an end 1,800,000 ms after the start gives 1800 seconds.
        final long recordedDurationSec =
                unit.toSeconds(recordingValue.getEndTimeUtcMillis() - recordingValue.getStartTimeUtcMillis());
        // difference between recording start and the program start (if the program is known).
        final long timeShiftedDurationSec;
        // With no program known there is nothing to measure against, so the time shift counts as
        // 0.
        if (program == null) {
            timeShiftedDurationSec = 0L;
        } else {
            // Casts the program to ProgramFullValue to read its start, so any other Program type
            // fails here with ClassCastException.
            long programStartMs = ((ProgramFullValue) program).startTimeUtcMillis;
            // For example, starting at 10:05 on a program that began at 10:00 gives 300 seconds; a
            // start before the program gives a negative value, which toSeconds truncates toward
            // zero.
            timeShiftedDurationSec = unit.toSeconds(task.startedMs - programStartMs);
        }

        Recording event = new Recording(recordedDurationSec, timeShiftedDurationSec, channelTitle, programTitle);
        analytics.dispatch(event);

        Logger localLog = logger;

        ProgramsDao dao = ProgramsDao.recordings(localLog);
        Single insert = TvDao.insertRow(dao.contentUri, recording, RecordingBase.TABLE);
        Scheduler mainThread = AndroidSchedulers.mainThread();
        // The insert runs on sessionState.thread() and its result is delivered on the main thread;
        // an error is logged and then passed to kind 3, whose default branch calls
        // onRecordingError.
        insert.observeOn(mainThread)
                .subscribeOn(sessionState.thread())
                .subscribe(new MultiActionConsumer(7, this, task),
                        LoggingErrorConsumerFactory.create(localLog, "Adding recording",
                                new RecordingSessionConsumer(this, 3)));
    }

    /**
     * Takes the request time before the lookup and passes it to both handlers; the lookup reads
     * the bookmark row for programUri, or completes empty when there is no program URI.
     */
    public final void onProgramInfo(CatchupRecorder dispatcher) {
        final long requestTimeMs = System.currentTimeMillis();

        Uri programUri = this.programUri;
        Maybe dbObservable;
        if (programUri == null) {
            dbObservable = Maybe.empty();
        } else {
            Maybe row = TvDao
                    .observeRow(programUri, Bookmark.TABLE)
                    .toMaybe();
            dbObservable = Maybe.wrap(row);
        }

        RecordingStarter recordingStarter =
                new RecordingStarter(this, dispatcher, requestTimeMs);
        LoggingErrorConsumer errorConsumer = LoggingErrorConsumerFactory.create(logger, "program info",
                new RecordingSessionConsumer(this, 0));
        DeferredTask deferredTask = new DeferredTask(this, dispatcher, requestTimeMs, 1);

        // A found row goes to RecordingStarter, an empty result runs the DeferredTask, and an
        // error is logged and then sent to kind 0, which calls onRecordingError.
        Disposable observer =
                dbObservable.subscribe(recordingStarter, errorConsumer, deferredTask);

        // Kept in disposables so that release cancels a lookup that is still pending.
        disposables.add(observer);
    }

    @Override
    public final void release() {
        // service is set to null at the end of release, so a null service means the session is
        // already released.
        if (service == null) {
            logger.warn("Already released. Ignore.");
            return;
        }

        CatchupRecorder recorder = this.recorder;
        // A recording that is still running is forced to finish, and the recorder reference is
        // dropped.
        if (recorder != null) {
            logger.warn("Releasing session, while recording is in progress. Force to stop recording.");
            Analytics.hub().notifyError(new Throwable("Releasing session while recording is active"));

            recorder.finishEarly();
            this.recorder = null;
        }

        // Cancels the tuner event and errorRelay subscriptions and any pending lookups before the
        // session is detached.
        disposables.dispose();

        removeFilter(channelTuner);

        // Signals the guide store's state stream that this session is released.
        sessionState.states.accept(GuideStore.State.RELEASE);

        BaseTvSession.removeListener(this, recordingListeners);

        Assertions.assertState("Recording session was released already", service != null);
        // All listeners must already be removed by this point.
        Assertions.assertTrue(listeners.isEmpty());

        LeakWatcher.watch(this, "Releasing session");

        IptvTvInputService service = this.service;
        // An error is logged when the service does not list this session, and release still
        // finishes.
        if (!service.sessions.remove(this)) {
            service.logger.error("Unknown session.");
        }
        // Cleared last, because the steps above still need service; after this the early return at
        // the top catches a second release.
        this.service = null;
    }

    private CatchupRecorder createCatchupRecorder(TuningInfo tuningInfo, CatchupConfig config) {
        Catchup catchup = tuningInfo.getChannelInfo().getOptions().getCatchup();
        // For example, catch-up days of -1 with daysIfMissing 3 allow recording, while days of -1
        // with daysIfMissing 0 do not; a null catch-up or a disabled config always blocks it.
        boolean available = catchup != null
                && config.enabled() && config.recording()
                && (catchup.getDays() != -1 || config.daysIfMissing() > 0);

        if (available) {
            CatchupRecorder.LOG.debug("Creating catch-up recorder");

            return new CatchupRecorder(tuningInfo, config, this);

        } else {

            CatchupRecorder.LOG.warn("Catchup recording is not available.");
            return null;
        }
    }

    /**
     * Resets all three recording fields to not-recording without calling finishEarly, then
     * publishes the error, so a new start is accepted afterwards.
     */
    public final void onRecordingError(Throwable error) {
        programUri = null;
        recordingStartTime = -9223372036854775807L;
        recorder = null;

        ErrorMessage.Builder println = ServiceErrorMapper.toErrorInfo(getService(), error);
        SessionErrorValue nextValue = new SessionErrorValue(error, println, 3, 4);
        errorRelay.accept(nextValue);
    }
}
