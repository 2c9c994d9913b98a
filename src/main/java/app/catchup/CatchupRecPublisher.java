package app.catchup;

import analytics.Analytics;

import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.iptv4atv.tvinput.service.configs.TimeShiftConfig;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.ProgramsDao;
import by.rennelor.soltedor.R;

import billing.CacheCleanupTask;
import counters.PurgeCounter;
import functions.IndexedConsumer;
import perf.PerfTracer;
import app.rx.LoggingErrorConsumerFactory;
import app.settings.AutoRecordingPrefs;
import support.BoundFunction;
import app.tracing.TraceOperator;
import app.tracing.Traces;

import app.tvcontent.ChannelPlaybackView;
import app.tvcontent.RecordingBase;

import app.tvinput.DispatchAdapter;
import app.tvinput.SessionPlaybackPosition;
import app.tvinput.TvDiagnosticsMapper;

import java.util.Objects;

import mh.c0_2;
import mh.n_2;
import mh.u_2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xh.r_2;
import xh.v_2;

import zh.a0_2;
import zh.d0_2;
import zh.s_2;
import zh.w0_2;
import zh.y0;

/**
 * Builds two pipelines from the same played-channel updates, one for publishing catchup recordings
 * and one for playing them. Each logs errors under its own label.
 */
public final class CatchupRecPublisher {

    public static final Logger LOG = LoggerFactory.getLogger("CatchupRecPublisher");
    public static final DispatchAdapter mapper = new DispatchAdapter(9);

    public final gg.b_2<TimeShiftConfig> configSource;
    public final String deviceId;
    public final ProgramsDao programsDao;
    public final AutoRecordingPrefs timer;
    public final PerfTracer.PerfTrace publishTrace;
    public final oh.b_2 subscriptions = new oh.b_2(0);

    public CatchupRecPublisher(gg.b_2<TimeShiftConfig> configSource, SessionPlaybackPosition playedChannels) {
        LOG.debug("Starting with {}", configSource.U());

        this.configSource = configSource;
        // Both pipelines below read from this one derived stream, so they see the same updates.
        y0 ps = playedChannels.updates.z(mi.a_2.b);

        deviceId = Analytics.deviceId();
        programsDao = ProgramsDao.create(LOG);
        timer = Analytics.instance.component.autoRecordingPrefs();
        publishTrace = Analytics.perfTracer().newTrace(R.string.fb_perf_recordings_auto_publisher_trace);
        // The trace is started before either pipeline is subscribed below.
        publishTrace.start();

        u_2 catchupPub = new a0_2<>(ps, new PublisherFunction(this, 1))
                .k(new BoundFunction(this, 5));
        s_2 catchupPubImpl = new s_2<>(catchupPub, sh.a_2.a, new DispatchAdapter(15));
        w0_2 drmZipImpl = new w0_2<>(catchupPubImpl, new TvDiagnosticsMapper(11));
        mh.a_2 task = new d0_2<>(drmZipImpl, new PublisherAction(this, 1));
        // Each pipeline has its own error consumer, so the log tells a publishing failure from a
        // playing failure.
        uh.e_2 ss = new uh.e_2(sh.a_2.c,
                LoggingErrorConsumerFactory.create(LOG, "Catchup (auto) recordings publishing", null));
        task.a(ss);
        this.subscriptions.b(ss);

        a0_2 catchupPlay = new a0_2<>(ps, new PublisherFunction(this, 0));
        s_2 catchupPlayImpl = new w0_2<>(catchupPlay, new TvDiagnosticsMapper(9)).n();
        mh.a_2 task2 = new d0_2<>(catchupPlayImpl, new PublisherAction(this, 0));
        uh.e_2 ss2 = new uh.e_2(sh.a_2.c,
                LoggingErrorConsumerFactory.create(LOG, "Catchup (auto) recordings playing", null));
        task2.a(ss2);
        this.subscriptions.b(ss2);
    }

    public abstract static class SourceHolder {
        public abstract ChannelPlaybackView getSource();
    }

    /**
     * Returns null when catchup is disabled. requireNonNull throws if the source holds no config
     * yet.
     */
    public final CatchupConfig activeCatchupConfig() {
        TimeShiftConfig cfg = this.configSource.U();
        Objects.requireNonNull(cfg);
        return cfg.catchup().enabled() ? cfg.catchup() : null;
    }

    /**
     * count is the keep-last number named in the check message and must be zero or more. purged
     * only tallies removals for this call.
     */
    public final r_2 purgeOldRecordings(ChannelPlaybackView source, int count) {
        gb.a_2.s(count >= 0, "Unexpected keep last channels: %d", count);
        PurgeCounter purged = new PurgeCounter();
        c0_2 recordings = this.programsDao.query(
                this.programsDao.recordingsUri,
                RecordingBase.MAPPER);
        v_2 kept = new v_2<>(
                new v_2<>(new xh.j_2<>(recordings, new DispatchAdapter(10)), new AutoValueRecent(source, count)),
                new TvDiagnosticsMapper(10));
        sh.a_2.i_2 noop = sh.a_2.d_3;
        n_2 source2 = new xh.a0_2<>(new xh.i_2<>(kept, new DispatchAdapter(11)), noop, noop, noop,
                new CacheCleanupTask(7))
                .i(new IndexedConsumer(purged, 15))
                .i(new PublisherFunction(this, 2))
                .h(new PublisherFunction(this, 3));
        // A new trace is made for each call, so overlapping purges are timed separately.
        PerfTracer.PerfTrace trace = Analytics.perfTracer().newTrace(R.string.fb_perf_recordings_auto_purge_trace);
        return new r_2<>(
                source2.f(new TraceOperator(trace, new Traces.TraceSingleObserver<>(trace, new DispatchAdapter(12))))
        );
    }
}
