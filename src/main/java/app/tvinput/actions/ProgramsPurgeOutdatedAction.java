/*
 * Deletes the stored programs that deleteOlderThan selects for one channel, then reports the
 * count. The run is timed in its own trace. When something was removed, a BaseResultState with the
 * count goes to the progress observer and the count goes to both traces. The elapsed time is
 * recorded on the installation trace in every case, and a DeleteException propagates to the
 * caller.
 */
package app.tvinput.actions;

import app.progress.BaseResultState;
import app.progress.ChannelEvent;

import by.rennelor.iptv4atv.tvinput.tvcontract.db.ProgramsDao;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;
import by.rennelor.soltedor.R;

import checks.Assertions;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.subjects.PublishSubject;

import org.slf4j.LoggerFactory;
import org.slf4j.helpers.LimitEntriesLogger;

import perf.PerfTracer;
import perf.TraceSession;

import analytics.Analytics;

public final class ProgramsPurgeOutdatedAction implements Action {

    public final PerfTracer channelsApi = Analytics.perfTracer();
    public final long channelId;
    public final Observer<ChannelEvent> clock;
    public final PerfTracer.PerfTrace resultSink;
    public final LimitEntriesLogger logger;
    public final ProgramsDao programsDao;

    public ProgramsPurgeOutdatedAction(long channelId, PublishSubject clock, PerfTracer.PerfTrace resultSink) {
        this.logger = new LimitEntriesLogger(LoggerFactory.getLogger("ActionProgramsPurgeOutdated"), 20);
        this.programsDao = ProgramsDao.create(logger);
        this.channelId = channelId;
        this.clock = clock;
        this.resultSink = resultSink;
    }


    @Override
    public void run() throws TvDao.DeleteException {

        Assertions.checkInvariant();

        long startTimestamp = resultSink.now();
        try (TraceSession trace = TraceSession.start(
            channelsApi,
            R.string.fb_perf_playlist_action_programs_purge_outdated_trace)
        ) {

            // The channel id must be positive.
            Assertions.checkArgument(0L < channelId);
            // The URIs are compared by reference, so the DAO must hold the PROGRAMS_URI constant
            // itself.
            Assertions.checkState("Time-filtered delete is supported for programs only",
                programsDao.contentUri == ProgramsDao.PROGRAMS_URI);
            int removed = TvDao.applyDelete(programsDao.operations.deleteOlderThan(channelId), programsDao.resolver);

            if (removed != 0) {
                // The event carries channelId -1, not this.channelId. It is skipped when nothing
                // was deleted, so observers get no zero-count events from this action.
                clock.onNext(new BaseResultState(new AutoValue_ActionDbResult(
                    /* channelId */ -1,
                    /* added */ 0,
                    /* updated */ 0,
                    /* unchanged */ 0,
                    /* removed */ removed)));

                trace.perfTrace.putMetric(R.string.fb_perf_playlist_action_removed, removed);
                resultSink.putMetric(R.string.fb_perf_playlist_install_programs_purge_outdated_removed, removed);
            }
            // Logged even when the count is 0.
            logger.force().debug("Removed {} outdated programs", removed);
        } finally {
            // A negative difference is recorded as 0.
            long durationMillis = resultSink.now() - startTimestamp;
            resultSink.record(
                R.string.fb_perf_playlist_install_programs_purge_outdated_duration, Math.max(0, durationMillis));
        }
    }
}
