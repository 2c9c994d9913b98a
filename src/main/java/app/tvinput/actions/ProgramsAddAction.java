package app.tvinput.actions;

import analytics.AnalyticsHub;

import app.progress.ChannelEvent;

import batch.BatchApplier;

import by.rennelor.iptv4atv.tvinput.tvcontract.db.ProgramsDao;
import by.rennelor.soltedor.R;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.subjects.PublishSubject;

import org.slf4j.helpers.LimitEntriesLogger;

import perf.PerfTracer;

import analytics.Analytics;

/**
 * Only wires up the logger, DAO and sinks and reports counters. The order argument is not stored.
 */
public final class ProgramsAddAction implements ProgramsBatchAction {


    public final PerfTracer channelsApi = Analytics.perfTracer();
    public final AnalyticsHub epgSettings = Analytics.hub();
    public final Observer<ChannelEvent> clock;
    public final PerfTracer.PerfTrace resultSink;
    public final LimitEntriesLogger logger;
    public final ProgramsDao programsDao;

    public ProgramsAddAction(
        @SuppressWarnings("SameParameterValue") int order,
        PublishSubject clock,
        PerfTracer.PerfTrace resultSink
    ) {
        this.logger = new LimitEntriesLogger("ActionProgramsAdd", 20);
        // The logger is created first because the DAO is built with it.
        this.programsDao = ProgramsDao.create(logger);
        this.clock = clock;
        this.resultSink = resultSink;
    }

    /**
     * Records the four counts of one result plus the DB batch count from stats. The ignored count
     * is not reported. Neither argument may be null.
     */
    public static void reportStats(PerfTracer.PerfTrace resultSink, AutoValue_ActionDbResult result, BatchApplier.ApplyStats stats) {
        resultSink.putMetric(R.string.fb_perf_playlist_install_programs_added, result.added());
        resultSink.putMetric(R.string.fb_perf_playlist_install_programs_updated, result.updated());
        resultSink.putMetric(R.string.fb_perf_playlist_install_programs_unchanged, result.unchanged());
        resultSink.putMetric(R.string.fb_perf_playlist_install_programs_removed, result.removed());
        resultSink.putMetric(R.string.fb_perf_playlist_install_programs_db_batches, stats.batches);
    }
}
