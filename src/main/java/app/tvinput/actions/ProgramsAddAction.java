package app.tvinput.actions;

import analytics.AnalyticsHub;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.media.tv.TvContract;
import android.os.RemoteException;
import android.text.TextUtils;

import app.epg.pipeline.EpgProgramsTask;
import app.progress.ChannelEvent;
import app.progress.ResultState;
import app.tvcontent.BrowsableChannel;
import app.tvcontent.Program;
import app.tvcontent.ProgramFlagBase;

import app.util.ContentResolverUtils;

import by.rennelor.iptv4atv.tvinput.tvcontract.db.ProgramsDao;
import by.rennelor.soltedor.R;

import com.google.common.collect.ImmutableList;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.subjects.PublishSubject;

import org.slf4j.helpers.LimitEntriesLogger;

import perf.PerfTracer;

import analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Only wires up the logger, DAO and sinks and reports counters. The order argument is not stored.
 */
public final class ProgramsAddAction implements ProgramsBatchAction, Consumer {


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
    public static void reportStats(PerfTracer.PerfTrace resultSink, AutoValue_ActionDbResult result, ContentResolverUtils.ApplyStats stats) {
        resultSink.putMetric(R.string.fb_perf_playlist_install_programs_added, result.added());
        resultSink.putMetric(R.string.fb_perf_playlist_install_programs_updated, result.updated());
        resultSink.putMetric(R.string.fb_perf_playlist_install_programs_unchanged, result.unchanged());
        resultSink.putMetric(R.string.fb_perf_playlist_install_programs_removed, result.removed());
        resultSink.putMetric(R.string.fb_perf_playlist_install_programs_db_batches, stats.batches);
    }

    /** Operations applied in one batch at most. */
    public static final int BATCH_SIZE = 200;

    /**
     * Writes the programs of one channel (an EpgProgramsTask, in time order) over the programs the
     * channel holds between the first start and the last end. New and stored programs are walked
     * side by side: the same content stays, the same title is updated, a stored program that ends
     * no earlier than the new one gets the new one inserted before it, and any other stored one is
     * deleted. Stored programs after the last new one are left as they are. The counts go to the
     * installation's progress and to the trace.
     */
    @Override
    public final void accept(Object o) throws OperationApplicationException, RemoteException {
        EpgProgramsTask task = (EpgProgramsTask) o;
        ImmutableList<ProgramFlagBase> programs = task.programs();
        if (programs.isEmpty()) {
            return;
        }
        long channelId = task.channelId();
        // The query window is narrowed by 1 ms at each end, so programs that only touch it stay.
        List stored = (List) programsDao.loadPrograms(channelId,
                programs.get(0).getStartTimeUtcMillis() + 1,
                programs.get(programs.size() - 1).getEndTimeUtcMillis() - 1,
                BrowsableChannel.DEFAULT).blockingGet();

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        int added = 0;
        int updated = 0;
        int unchanged = 0;
        int removed = 0;
        int index = 0;
        int storedIndex = 0;
        while (index < programs.size()) {
            Program program = programs.get(index);
            Program old = storedIndex < stored.size() ? (Program) stored.get(storedIndex) : null;
            if (old != null && old.isSameContent(program)) {
                storedIndex++;
                index++;
                unchanged++;
            } else if (old != null && TextUtils.equals(old.getTitle(), program.getTitle())) {
                operations.add(ContentProviderOperation.newUpdate(TvContract.buildProgramUri(old.getId()))
                        .withValues(program.toContentValues())
                        .build());
                storedIndex++;
                index++;
                updated++;
            } else if (old != null && old.getEndTimeUtcMillis() < program.getEndTimeUtcMillis()) {
                operations.add(ContentProviderOperation.newDelete(TvContract.buildProgramUri(old.getId())).build());
                storedIndex++;
                removed++;
            } else {
                operations.add(ContentProviderOperation.newInsert(TvContract.Programs.CONTENT_URI)
                        .withValues(program.toContentValues())
                        .build());
                index++;
                added++;
            }
        }

        ContentResolver resolver = Analytics.context().getContentResolver();
        ContentResolverUtils.ApplyStats stats = new ContentResolverUtils.ApplyStats();
        for (int from = 0; from < operations.size(); from += BATCH_SIZE) {
            ContentResolverUtils.applyBatchSplitting(resolver,
                    new ArrayList<>(operations.subList(from, Math.min(operations.size(), from + BATCH_SIZE))), 0, stats);
        }

        AutoValue_ActionDbResult result = new AutoValue_ActionDbResult(channelId, added, updated, unchanged, removed);
        clock.onNext(new ResultState(result));
        reportStats(resultSink, result, stats);
        logger.debug("Programs of channel {}: {}", channelId, result);
    }
}
