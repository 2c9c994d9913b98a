/*
 * Time-shift controller that plays catchup streams for a live channel or for one recorded program.
 * It first resolves a base URI, mediaUri, in the background. Types 0–2 use the original URI
 * directly. Type 3 races the original URI, if Endpoint accepts it, against a source obtained from
 * the player or over HTTP. startTimeShift then builds a catchup URI from mediaUri, the settings
 * and a time range, and restarts player2 with it. It records the start in startPositionUs, which
 * is also the PositionSource for the position tracker. getCurrentPosition switches back to the
 * original stream, and destroy disposes pending work.
 */
package timeshift;

import android.net.Uri;

import analytics.Analytics;

import app.catchup2.CatchupSource;
import app.catchup2.CatchupSources;
import app.catchup2.CatchupTimeRange;

import app.core.CallbackRouter;

import app.dispatch.CallbackDispatcher;

import app.playback.PlayerSource;
import app.playback.MediaSourceInfo;
import app.playback.PlayerController;
import app.playback.TimeFormat;

import app.rx.Backoffs;
import app.rx.LoggingErrorConsumerFactory;
import app.rx.RetryWhenFunction;

import app.tvcontent.Catchup;
import app.tvcontent.ProgramDetailsValue;
import app.tvcontent.RecordingBase;

import app.tvinput.DispatchAdapter;

import checks.Assertions;

import by.rennelor.iptv.catchup.SrcEvaluateException;
import by.rennelor.iptv4atv.player.source.UnsupportedStreamSourceException;
import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.service.exceptions.RecordingExpiredException;

import org.joda.time.Duration;

import fileaccess.UriMasker;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import perf.PerfTracer;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;









import stream2.Endpoint;

/**
 * A catchup playing session.
 */
public final class TimeShiftCatchup extends TimeShiftController implements PlaybackPositionTracker.PositionSource {
    public static final Logger LOG = LoggerFactory.getLogger("TimeShiftCatchup");

    private static final long TIME_UNSET = -9223372036854775807L;

    public final PlayerController player2;

    public final CatchupConfig catchupConfig;
    public final Catchup catchupSettings;
    /**
     * Indexed by catchup type; startTimeShift checks that the type lies within its sources array.
     */
    public final CatchupSources catchupSourceFactory = new CatchupSources();

    /**
     * Null for live time-shift. When set, positions are clamped to its start and end, and
     * playRecording must receive this same instance.
     */
    public final RecordingBase recordedProgram;

    public final MediaSourceInfo originalSource;
    /**
     * Base source to build catchup URIs from.
     * It is obtained in the background.
     */
    public Uri mediaUri;

    /**
     * Absolute position the catchup stream was started from,
     * or TIME_UNSET while the original stream is played.
     */
    public long startPositionUs = TIME_UNSET;

    /**
     * Holds the base source subscription started in the constructor; destroy disposes it.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    public TimeShiftCatchup(
        Catchup catchupSettings,
        CatchupConfig catchupConfig,
        RecordingBase recordedProgram,
        PlayerController player,
        PlayerSource originalSource,
        ControllerListener controllerListener) {

        super(player, controllerListener);
        this.player2 = player;
        this.catchupConfig = catchupConfig;
        this.catchupSettings = catchupSettings;
        // The days value must be set, because both the expiry check and getEndPosition subtract
        // that many days from the current time.
        Assertions.checkArgument("Catchup days is unspecified.", catchupSettings.getDays() != -1);
        this.recordedProgram = recordedProgram;
        this.originalSource = originalSource;

        LOG.debug("Created for {} with {}", catchupSettings, catchupConfig);

        // Makes the tracker use startPositionUs as the start of catchup playback.
        positionTracker.positionSource = this;

        // With a recording, the buffered duration and size are seeded with its start, and the base
        // source is fetched later by playRecording. Without one, the base source is fetched now
        // and only stored (mode 1), and errors are just logged.
        if (recordedProgram != null) {
            long startTime = ((ProgramDetailsValue) recordedProgram).startTime;
            bufferedDurationSubject.onNext(startTime);
            bufferedSizeSubject.onNext(startTime);
        } else {
            Single<Uri> baseSource = getBaseSource();
            Scheduler scheduler = AndroidSchedulers.mainThread();
            disposables.add(baseSource.observeOn(scheduler)
                .subscribe(new BaseSrcConsumer(this, 1),
                    LoggingErrorConsumerFactory.create(LOG, "Fetch catchup base src", null)));
        }
    }

    public final Single<Uri> getBaseSource() {
        switch (catchupSettings.getType()) {
            case 0:
            case 1:
            case 2:
                // The original URI is used as is to fill the catchup template.
                return Single.just(originalSource.getUri());
            case 3: {
                // Flussonic
                Single flussonicSource;
                // Without a recording, a URI the player is already playing is used directly.
                // Otherwise a CallbackDispatcher-backed Single is resubscribed through
                // RetryWhenFunction with the value 3 and the filter, and reduced to one value.
                if (recordedProgram == null) {
                    PlayerController player = player2;
                    Uri streamUri = player.uri;
                    Single resolver;
                    if (streamUri != null && player.playing) {
                        resolver = Single.just(streamUri);
                    } else {
                        Single playerSource = Single.create(new CallbackDispatcher(this, 11));
                        DispatchAdapter retryFilter = new DispatchAdapter(16);
                        Backoffs.checkRetries(3);
                        RetryWhenFunction retryWhen = new RetryWhenFunction(
                            retryFilter,
                            3,
                            LOG,
                            "Flussonic base src for preparing playback",
                            0);
                        Flowable stream = playerSource.toFlowable();
                        Flowable retrying = stream.retryWhen(retryWhen);
                        resolver = retrying.singleOrError();
                    }
                    flussonicSource = resolver.doOnSuccess(new CallbackRouter(22));
                } else {
                    // With a recording, the first player-settings update is taken on the io
                    // scheduler, turned into a source config and resolved over HTTP through
                    // SourceMapper.
                    Observable playerSettingsUpdates = Analytics.Configs.get().playerSettingsUpdates();
                    Single subscribed = playerSettingsUpdates.firstOrError().subscribeOn(Schedulers.io());
                    Single builders = subscribed.map(new SourceMapper(this, 0));
                    Single resolved = builders.flatMap(new SourceMapper(this, 1));
                    flussonicSource = resolved.doOnSuccess(new CallbackRouter(23));
                }

                Uri originalUri = originalSource.getUri();
                Maybe originalUriSource;
                // Endpoint.parse serves only as a check. An original URI that it rejects with
                // IllegalArgumentException is left out of the race.
                try {
                    Endpoint.parse(originalUri);
                    originalUriSource = Maybe.just(originalUri);
                } catch (IllegalArgumentException e) {
                    originalUriSource = Maybe.empty();
                }
                Maybe mappedOriginal = originalUriSource.doOnSuccess(new CallbackRouter(24));
                Maybe flussonicPipeline = flussonicSource.toMaybe();
                if (flussonicPipeline == null) {
                    throw new NullPointerException("source2 is null");
                }
                // take(1) keeps the first value to arrive from either source. An accepted original
                // URI is emitted as soon as it is subscribed. If nothing is emitted,
                // Single.fromPublisher fails with NoSuchElementException.
                MaybeSource[] sources = {mappedOriginal, flussonicPipeline};
                Flowable merger = Maybe.mergeArray(sources);
                Flowable merged = merger.take(1);
                return Single.fromPublisher(merged);
            }
            default:
                // Types outside 0–3 throw here at call time, not on subscription.
                throw new IllegalArgumentException("Unknown catchupType: " + catchupSettings.getType());
        }
    }

    @Override
    public final long getPeriodStartTime() {
        // Holds the ms UTC start stored by startTimeShift, or TIME_UNSET while the original stream
        // plays.
        return startPositionUs;
    }

    @Override
    public final void addPauseInfo(PerfTracer.PerfTrace trace) {
        // do nothing.
    }

    @Override
    public final long getPosition() {
        // For a recording, the absolute position is clamped to [startTime, endTime]. For example,
        // a position 5,000 ms before startTime reports startTime, and an unknown position reports
        // startTime as well.
        long currentPosition = positionTracker.getCurrentPosition();

        if (recordedProgram == null) {
            return currentPosition;
        }

        long startTime = ((ProgramDetailsValue) recordedProgram).startTime;
        if (currentPosition != TIME_UNSET) {
            return Math.min(
                // end time
                ((ProgramDetailsValue) recordedProgram).endTime,
                Math.max(currentPosition,
                    // start time
                    startTime));
        } else {
            return startTime;
        }
    }

    @Override
    public final long getEndPosition() {
        // With a recording, the program's start time is returned as is.
        if (recordedProgram != null) {
            return ((ProgramDetailsValue) recordedProgram).startTime;
        }

        if (positionTracker.getCurrentPosition() == TIME_UNSET) {
            return TIME_UNSET;
        }

        // For live time-shift the result is now minus the catchup days. When roundStartPos is
        // non-zero, it is rounded up a step, and an exact multiple still moves up a whole step.
        // For example, a step of 60,000 applied to 1,000,030,000 gives (16,667 + 1) × 60,000 =
        // 1,000,080,000.
        int catchupDays = catchupSettings.getDays();
        long endPos = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(catchupDays);

        Duration lookupOffset = catchupConfig.roundStartPos();
        if (lookupOffset != null && !lookupOffset.equals(Duration.ZERO)) {
            long lookupStepMs = lookupOffset.getMillis();
            endPos = (endPos / lookupStepMs + 1) * lookupStepMs;
        }

        return endPos;
    }

    @Override
    public final void prepareForPause() {
        // Pausing only clears playWhenReady. The stream stays loaded, so resumePlayback can
        // continue it or switch to catchup.
        Assertions.checkState(!isPaused());

        PlayerController player = player2;
        Assertions.checkState(player.player != null);

        // Just set the playWhenReady flag to false for this controller
        player.player.setPlayWhenReady(false);
    }

    @Override
    public final void resumePlayback() throws SrcEvaluateException, RecordingExpiredException {
        Assertions.checkState(isPaused());

        // When hasEnoughBuffer holds, playback first moves to a catchup stream starting at the
        // current absolute position. In either case the player is then resumed.
        if (hasEnoughBuffer()) {
            LOG.debug("Resuming as catchup");
            startTimeShift(positionTracker.getCurrentPosition());
        }
        player2.resumePlayback();
    }

    @Override
    public final long seekTo(long position) throws SrcEvaluateException, RecordingExpiredException {
        // Every seek restarts the player on a catchup URI and returns the start used, or
        // TIME_UNSET.
        return startTimeShift(position);
    }

    @Override
    public final long getCurrentPosition() {
        // While catchup plays, this call returns to the original stream, clears startPositionUs
        // and yields TIME_UNSET. A failure to start that stream is logged and reported but gives
        // the same result. Otherwise it defers to seekToCurrent.
        if (startPositionUs != TIME_UNSET) {
            LOG.debug("Play an original source");
            startPositionUs = TIME_UNSET;
            try {
                player2.startPlayer(originalSource, true, TIME_UNSET);
            } catch (UnsupportedStreamSourceException e) {
                LOG.error("Failed to prepare the player with original stream\n", e);
                Analytics.hub().notifyError(e);
            }
            return TIME_UNSET;
        } else {
            return seekToCurrent();
        }
    }

    @Override
    public final String getTypeName() {
        return "catchup";
    }

    @Override
    public final Completable playRecording(RecordingBase toPlay) {
        // Identity comparison: only the recording this session was built with is accepted.
        if (recordedProgram != toPlay) {
            throw new IllegalArgumentException("Unexpected recorded program");
        }

        // The base source is resolved again on each call and consumed on the main thread, where
        // BaseSrcConsumer mode 0 starts playback from the program start. The Completable carries
        // only completion or the error.
        Single<Uri> baseSource = getBaseSource();
        Scheduler scheduler = AndroidSchedulers.mainThread();
        Single scheduled = baseSource.observeOn(scheduler);
        BaseSrcConsumer consumer = new BaseSrcConsumer(this, 0);
        Single consuming = scheduled.doOnSuccess(consumer);
        return consuming.ignoreElement();
    }

    @Override
    public final void destroy() {
        // Disposing first keeps a pending base source lookup from storing mediaUri after teardown.
        disposables.dispose();
        super.destroy();
    }

    /**
     * Start the time-shift process by changing the player src from original live channel to appropriate catchup url.
     *
     * @param requestedPositionUtc requested absolute position, ms.
     * @return catchup position UTC that was used, or TIME_UNSET if the player could not be prepared
     */
    public final long startTimeShift(long requestedPositionUtc) throws SrcEvaluateException, RecordingExpiredException {
        // mediaUri must already have been delivered by BaseSrcConsumer.
        if (mediaUri == null) {
            throw new IllegalStateException("Unknown media src");
        }

        long startUtc = requestedPositionUtc;
        // For example, with 7 catchup days, a request older than now minus 604,800,000 ms throws
        // RecordingExpiredException carrying that limit.
        long epgLengthUtc = System.currentTimeMillis() - java.util.concurrent.TimeUnit.DAYS.toMillis(catchupSettings.getDays());

        if (startUtc < epgLengthUtc) {
            LOG.error("Cannot play catchup from {}, since it's before expected catchup start time: {}",
                TimeFormat.formatTimestamp(startUtc),
                TimeFormat.formatTimestamp(epgLengthUtc));
            throw new RecordingExpiredException(epgLengthUtc);
        }

        CatchupTimeRange catchupRange;
        if (recordedProgram == null) {
            // Live time-shift passes a length of -1. A recording's range runs to its end; for
            // example, start 1,000,000 and end 4,600,000 give a length of 3,600,000.
            catchupRange = new CatchupTimeRange(startUtc, -1L);
        } else {
            catchupRange = new CatchupTimeRange(startUtc, ((ProgramDetailsValue) recordedProgram).endTime - startUtc);
        }

        int catchupType = catchupSettings.getType();
        CatchupSource[] catchupSources = catchupSourceFactory.sources;
        Assertions.checkState(catchupType < catchupSources.length);
        Uri catchupSrc = catchupSources[catchupType].buildCatchupUri(mediaUri, catchupSettings, catchupRange);

        try {
            // save the start time now. It will be used as a reported current position
            startPositionUs = startUtc;
            LOG.debug("Playing timeshift stream from {} using: {}", TimeFormat.formatTimestamp(startUtc), UriMasker.maskUri(catchupSrc));

            PlayerSource catchupSource = MediaSourceInfo.create(
                originalSource.getStreamType(), catchupSrc, originalSource.getHeaders(), originalSource.getDrmInfo());
            // The player starts at position 0 because the requested start was already given to
            // buildCatchupUri.
            player2.startPlayer(catchupSource, true, 0L);

            return startUtc;
        } catch (UnsupportedStreamSourceException e) {
            // startPositionUs is cleared again, so the tracker and getCurrentPosition treat the
            // original stream as current.
            startPositionUs = TIME_UNSET;
            LOG.error("Failed to prepare the player with catchup stream\n", e);
            Analytics.hub().notifyError(e);
        }

        return TIME_UNSET;
    }

}
