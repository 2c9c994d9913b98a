/*
 * Deletes all programs of a batch of channels being removed, then reports what it deleted. The
 * tasks are reduced to channel ids and deleted in one call to ProgramsDao.deleteByChannelIds. Each
 * per-channel count goes to the progress observer as a BaseResultState. The total goes to the
 * trace opened for this batch and to the installation trace, and the elapsed time is recorded on
 * the installation trace whether or not the delete succeeds.
 */
package app.tvinput.actions;

import android.content.ContentProviderResult;

import app.progress.BaseResultState;
import app.progress.ChannelEvent;
import app.tvchannels.sync.ChannelBatchConsumer;

import by.rennelor.iptv4atv.tvinput.tvcontract.db.ProgramsDao;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;
import by.rennelor.soltedor.R;

import checks.Assertions;

import com.google.common.collect.ImmutableList;

import java.util.List;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.subjects.PublishSubject;

import org.slf4j.LoggerFactory;
import org.slf4j.helpers.LimitEntriesLogger;

import perf.PerfTracer;
import perf.TraceSession;

import analytics.Analytics;


import tvinput.task.ChannelTask;
import tvinput.task.TaskChannelRemoveBase;

public final class ProgramsPruneOrphansAction implements ChannelBatchConsumer {

    public final PerfTracer channelsApi = Analytics.perfTracer();
    public final Observer<ChannelEvent> clock;
    public final PerfTracer.PerfTrace resultSink;
    public final LimitEntriesLogger logger;
    public final ProgramsDao programsDao;

    public ProgramsPruneOrphansAction(PublishSubject clock, PerfTracer.PerfTrace resultSink) {
        this.logger = new LimitEntriesLogger(LoggerFactory.getLogger("ActionProgramsPruneOrphans"), 5);
        this.programsDao = ProgramsDao.create(logger);
        this.clock = clock;
        this.resultSink = resultSink;
    }

    @Override
    public final void accept(List<? extends ChannelTask> tasks) {

        // An empty batch is not accepted.
        Assertions.checkArgument(!tasks.isEmpty());

        long startTimestamp = resultSink.now();
        try (TraceSession trace = TraceSession.start(
            channelsApi,
            R.string.fb_perf_playlist_action_programs_prune_orphans_trace)
        ) {
            trace.perfTrace.putMetric(R.string.fb_perf_playlist_action_batch_size, tasks.size());

            long[] channelIds = new long[tasks.size()];
            for (int idx = 0; idx != channelIds.length; idx++) {
                // Every task must be a TaskChannelRemoveBase; any other ChannelTask fails here
                // with ClassCastException.
                channelIds[idx] = ((TaskChannelRemoveBase) tasks.get(idx)).getTvChannel().getId();
            }

            ImmutableList deleteResults = programsDao.deleteByChannelIds(channelIds);

            int removedTotal = 0;
            // Delete results are read in channelIds order: result i holds the count for
            // channelIds[i]. Example: channels 7 and 9 with counts 3 and 0 emit two states and a
            // total of 3.
            for (int idx = 0, sz = deleteResults.size(); idx != sz; idx ++) {

                long channelId = channelIds[idx];
                int removed = ((ContentProviderResult) deleteResults.get(idx)).count;

                clock.onNext(new BaseResultState(new AutoValue_ActionDbResult(
                    /* channelId */ channelId,
                    /* added */ 0,
                    /* updated */ 0,
                    /* unchanged */ 0,
                    /* removed */ removed)));

                removedTotal += removed;
            }

            trace.perfTrace.putMetric(R.string.fb_perf_playlist_action_removed, removedTotal);
            resultSink.putMetric(R.string.fb_perf_playlist_install_programs_prune_orphans_removed, removedTotal);
            logger.force().debug("Removed {} obsolete programs for {} channels", removedTotal, tasks.size());
        } catch (TvDao.DeleteException ex) {
            // The checked DeleteException is wrapped because accept declares no checked
            // exceptions.
            throw new RuntimeException(ex);
        } finally {
            // This runs after the trace session is closed. A negative difference is recorded as 0.
            long durationMillis = resultSink.now() - startTimestamp;
            resultSink.record(
                R.string.fb_perf_playlist_install_programs_prune_orphans_duration, Math.max(0, durationMillis));
        }
    }
}
