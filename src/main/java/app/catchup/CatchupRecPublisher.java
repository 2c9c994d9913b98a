/*
 * Turns played-channel events into catch-up recording work through two Rx pipelines that the
 * constructor subscribes at once on the computation scheduler. One pipeline filters events, passes
 * them through a CallbackDispatcher, drops consecutive repeats, maps them and runs a
 * RecordingWorkPlanner completable per event. The other does the same without the dispatcher,
 * judging repeats by mapped-value equality. Both log their errors and keep their subscriptions in
 * one CompositeDisposable. activeCatchupConfig reads the latest TimeShiftConfig from the shared
 * relay, and purgeOldRecordings returns a lazy, traced Completable over the stored recordings.
 */
package app.catchup;

import analytics.Analytics;

import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.TimeShiftConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.ProgramsDao;
import by.rennelor.soltedor.R;

import com.google.common.base.Preconditions;
import com.jakewharton.rxrelay3.BehaviorRelay;

import billing.CacheCleanupTask;
import counters.PurgeCounter;
import functions.IndexedConsumer;
import perf.PerfTracer;
import app.rx.LoggingErrorConsumerFactory;
import app.settings.AutoRecordingPrefs;
import app.dispatch.CallbackDispatcher;
import app.tracing.TraceOperator;
import app.tracing.Traces;

import app.tvcontent.ChannelPlaybackView;
import app.tvcontent.RecordingBase;

import app.tvinput.DispatchAdapter;
import app.tvinput.SessionPlaybackPosition;
import app.tvinput.TvDiagnosticsMapper;

import java.util.Objects;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;



public final class CatchupRecPublisher {

    public static final Logger LOG = LoggerFactory.getLogger("CatchupRecPublisher");
    public static final DispatchAdapter mapper = new DispatchAdapter(9);
    /** Stores the planned auto recordings (PlannedRecordingsCollector): the recorded programs' DAO. */
    public static final ProgramsDao PLAN_HANDLER = ProgramsDao.recordings(LOG);

    /**
     * Must hold a value before activeCatchupConfig is called, since that method rejects a missing
     * one.
     */
    public final BehaviorRelay<TimeShiftConfig> configSource;
    public final String deviceId;
    public final ProgramsDao programsDao;
    public final AutoRecordingPrefs timer;
    public final PerfTracer.PerfTrace publishTrace;
    /**
     * Holds both pipeline subscriptions; disposing it stops the two pipelines.
     */
    public final CompositeDisposable subscriptions = new CompositeDisposable();

    public CatchupRecPublisher(BehaviorRelay<TimeShiftConfig> configSource, SessionPlaybackPosition playedChannels) {
        LOG.debug("Starting with {}", configSource.getValue());

        this.configSource = configSource;
        // Not shared, so each of the two pipelines below subscribes to the events separately and
        // each filter sees every event.
        Observable ps = playedChannels.events.observeOn(Schedulers.computation());

        deviceId = Analytics.deviceId();
        programsDao = ProgramsDao.create(LOG);
        timer = Analytics.instance.component.getAutoRecordingPrefs();
        publishTrace = Analytics.perfTracer().newTrace(R.string.fb_perf_recordings_auto_publisher_trace);
        publishTrace.start();

        Observable catchupPub = ps.filter(new AutoPublisherAction(this, 1))
                .compose(new CallbackDispatcher(this, 5));
        Observable catchupPubImpl = catchupPub.distinctUntilChanged(new DispatchAdapter(15));
        Observable drmZipImpl = catchupPubImpl.map(new TvDiagnosticsMapper(11));
        // flatMapCompletable runs the inner completables concurrently; an error from any of them
        // ends this whole pipeline and reaches the logging consumer.
        Completable task = drmZipImpl.flatMapCompletable(new RecordingWorkPlanner(this, 1));
        Disposable ss = task.subscribe(Functions.EMPTY_ACTION,
                LoggingErrorConsumerFactory.create(LOG, "Catchup (auto) recordings publishing", null));
        this.subscriptions.add(ss);

        Observable catchupPlay = ps.filter(new AutoPublisherAction(this, 0));
        // Repeats here are judged after mapping, by the mapped values' equals.
        Observable catchupPlayImpl = catchupPlay.map(new TvDiagnosticsMapper(9)).distinctUntilChanged();
        Completable task2 = catchupPlayImpl.flatMapCompletable(new RecordingWorkPlanner(this, 0));
        Disposable ss2 = task2.subscribe(Functions.EMPTY_ACTION,
                LoggingErrorConsumerFactory.create(LOG, "Catchup (auto) recordings playing", null));
        this.subscriptions.add(ss2);
    }

    public abstract static class SourceHolder {
        public abstract ChannelPlaybackView getSource();
    }

    public final CatchupConfig activeCatchupConfig() {
        TimeShiftConfig cfg = this.configSource.getValue();
        Objects.requireNonNull(cfg);
        // Returns null when catch-up is disabled, so callers must check the result.
        return cfg.getCatchup().enabled() ? cfg.getCatchup() : null;
    }

    public final Completable purgeOldRecordings(ChannelPlaybackView source, int count) {
        // Zero is accepted; a negative count throws IllegalArgumentException with the count in its
        // message.
        Preconditions.checkArgument(count >= 0, "Unexpected keep last channels: %s", count);
        PurgeCounter purged = new PurgeCounter();
        Single recordings = this.programsDao.query(
                this.programsDao.recordingsUri,
                RecordingBase.MAPPER);
        // The Single becomes a Maybe at the first filter; if that filter rejects the query result,
        // the chain completes empty.
        Maybe kept = recordings
                .filter(new DispatchAdapter(10)).map(new NewestChannelSelector(source, count))
                .map(new TvDiagnosticsMapper(10));
        Consumer noop = Functions.emptyConsumer();
        // An empty result after this filter runs only the CacheCleanupTask; a value runs both
        // success callbacks in the order attached, and a failure reaches AutoPublisherAction(this,
        // 3).
        Maybe source2 = kept.filter(new DispatchAdapter(11)).doOnComplete(
                new CacheCleanupTask(7))
                .doOnSuccess(new IndexedConsumer(purged, 15))
                .doOnSuccess(new AutoPublisherAction(this, 2))
                .doOnError(new AutoPublisherAction(this, 3));
        // Created on each call, before subscription; nothing queries the database until the
        // returned Completable is subscribed.
        PerfTracer.PerfTrace trace = Analytics.perfTracer().newTrace(R.string.fb_perf_recordings_auto_purge_trace);
        return source2
                .compose(new TraceOperator(trace, new Traces.TraceSingleObserver<>(trace, new DispatchAdapter(12))))
                .ignoreElement();
    }
}
