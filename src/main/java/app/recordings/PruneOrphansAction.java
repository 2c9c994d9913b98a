/*
 * Deletes the stored programs of channels that are being removed, one batch of removal tasks at a
 * time. It collects the channel ids from the tasks and deletes by those ids in one DAO call. It
 * then sends one result event per delete result to the queue and adds up the removed rows for
 * trace metrics, perf metrics and a log line. The elapsed time goes to perfCounter on both success
 * and failure, and a DAO delete failure is rethrown unchecked.
 */
package app.recordings;

import android.content.ContentProviderResult;

import app.progress.ChannelEvent;
import app.progress.ResultWrapper;
import app.tvchannels.sync.ChannelBatchConsumer;
import app.tvinput.actions.AutoValue_ActionDbResult;

import by.rennelor.iptv4atv.tvinput.tvcontract.db.ProgramsDao;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;
import by.rennelor.soltedor.R;

import checks.Assertions;

import com.google.common.collect.ImmutableList;

import io.reactivex.rxjava3.core.Observer;

import java.util.List;

import org.slf4j.LoggerFactory;
import org.slf4j.helpers.LimitEntriesLogger;

import perf.PerfTracer;
import perf.TraceSession;

import io.reactivex.rxjava3.subjects.PublishSubject;

import analytics.Analytics;

import tvinput.task.ChannelTask;
import tvinput.task.TaskChannelRemoveBase;

/**
 * Action that prunes recordings of removed tv channels.
 * Performance is tracked.
 */
public final class PruneOrphansAction implements ChannelBatchConsumer {

    public final Observer<ChannelEvent> queue;
    public final PerfTracer.PerfTrace perfCounter;

    public final PerfTracer perfTracer = Analytics.perfTracer();
    public final LimitEntriesLogger logger =
            new LimitEntriesLogger(LoggerFactory.getLogger("ActionRecordingsPruneOrphans"), 5);

    /**
     * Initialized after logger, because field initializers run in declaration order and the DAO is
     * built with that logger.
     */
    public final ProgramsDao programsDao = ProgramsDao.create(logger);

    public PruneOrphansAction(PublishSubject queue, PerfTracer.PerfTrace perfCounter) {
        this.queue = queue;
        this.perfCounter = perfCounter;
    }

    @Override
    public void accept(List<? extends ChannelTask> taskList) {
        // Batches must not be empty; every element must be a TaskChannelRemoveBase or the cast
        // below throws.
        Assertions.check(!taskList.isEmpty());

        try {
            // Taken before the trace opens, so the duration metric also covers trace setup and
            // close.
            long startTime = perfCounter.now();
            try {
                try (TraceSession tr = TraceSession.start(perfTracer, R.string.fb_perf_playlist_action_recordings_prune_orphans_trace)) {

                    tr.trace.putMetric(R.string.fb_perf_playlist_action_batch_size, taskList.size());
                    int deletedRecordings = 0;
                    // Ids keep task order, so channelIds[i] belongs to taskList.get(i).
                    final long[] channelIds = new long[taskList.size()];
                    for (int i = 0, s = channelIds.length; i != s; ++i) {
                        channelIds[i] = ((TaskChannelRemoveBase) taskList.get(i)).getTvChannel().getId();
                    }

                    ImmutableList deleteResults = programsDao.deleteByChannelIds(channelIds);
                    if (!deleteResults.isEmpty()) {
                        // Result i is paired with channelIds[i], which relies on the DAO returning
                        // results in the same order as the ids passed in; for ids [7, 9] with
                        // counts [3, 0], two events are sent and the total is 3.
                        for (int i = 0, resultSize = deleteResults.size(); i != resultSize; ++i) {
                            long channelId = channelIds[i];
                            int removed = ((ContentProviderResult) deleteResults.get(i)).count;
                            // Sent for each result even when its count is 0; the removed count
                            // goes in the last argument.
                            queue.onNext(new ResultWrapper(new AutoValue_ActionDbResult(channelId, 0, 0, 0, removed)));
                            deletedRecordings += removed;
                        }

                        // These metrics and the log line are recorded only when the DAO returned
                        // results, and after the trace session has been used but before it closes.
                        tr.trace.putMetric(R.string.fb_perf_playlist_action_removed, deletedRecordings);
                        perfCounter.putMetric(R.string.fb_perf_playlist_install_recordings_prune_orphans_removed, deletedRecordings);
                        logger.force().debug("Removed {} obsolete recordings for {} channels", deletedRecordings, taskList.size());
                    }
                }
            } catch (Throwable e) {
                try {
                    // Records the duration on the failure path as well; Math.max clamps a
                    // backwards clock reading to 0.
                    perfCounter.putMetric(R.string.fb_perf_playlist_install_recordings_prune_orphans_duration, Math.max(0, perfCounter.now() - startTime));
                } catch (Throwable suppressed) {
                    // A failure while recording the metric is attached to the original error, so
                    // the original error is the one rethrown.
                    e.addSuppressed(suppressed);
                }
                throw e;
            }
            // Success path: runs after the trace session has closed.
            perfCounter.putMetric(R.string.fb_perf_playlist_install_recordings_prune_orphans_duration, Math.max(0, perfCounter.now() - startTime));
        } catch (TvDao.DeleteException e) {
            // Wraps the checked DeleteException, because accept declares no checked exceptions.
            throw new RuntimeException(e);
        }
    }
}
