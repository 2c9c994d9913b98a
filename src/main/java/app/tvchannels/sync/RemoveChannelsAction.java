/*
 * Deletes the TV provider channels named by a batch of remove tasks and reports how many rows went
 * away. accept runs buildDeleteOperations, applyBatch and countRemoved in that order, then pushes
 * a done event labelled with the last task's channel name. Per-call figures go to a trace session
 * and batch-wide totals to the counter passed in. The duration is recorded on success and on
 * failure.
 */
package app.tvchannels.sync;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.SQLException;
import android.media.tv.TvContract;
import android.os.RemoteException;

import by.rennelor.soltedor.R;

import checks.Assertions;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.slf4j.LoggerFactory;
import org.slf4j.helpers.LimitEntriesLogger;

import perf.PerfTracer;
import perf.TraceSession;

import com.google.common.primitives.ImmutableLongArray;

import app.progress.ChannelEvent;
import app.progress.ProgressDoneEvent;

import io.reactivex.rxjava3.core.Observer;

import analytics.Analytics;

import io.reactivex.rxjava3.subjects.PublishSubject;

import tvinput.task.ChannelTask;
import tvinput.task.TaskChannelRemoveBase;

import app.util.ContentResolverUtils;

/**
 * Consumer that removes all passed {@linkplain TaskChannelRemoveBase} channels from DB.
 */
public final class RemoveChannelsAction implements ChannelBatchConsumer {

    public final PerfTracer metrics = Analytics.perfTracer();

    public final LimitEntriesLogger logger = new LimitEntriesLogger(LoggerFactory.getLogger("ActionChannelsRemove"), 5);

    public final ContentResolver resolver;
    public final Observer<ChannelEvent> channelStore;
    public final PerfTracer.PerfTrace counter;

    public RemoveChannelsAction(ContentResolver resolver,
                                PublishSubject channelStore,
                                PerfTracer.PerfTrace counter) {

        this.resolver = resolver;
        this.channelStore = channelStore;
        this.counter = counter;
    }

    @Override
    public final void accept(List<? extends ChannelTask> tasks) {
        // The batch must be non-empty, because the last task labels the progress event.
        Assertions.check(!tasks.isEmpty());

        final PerfTracer.PerfTrace counter = this.counter;
        final long start = counter.now();
        try {
            try (TraceSession session = TraceSession.start(metrics, R.string.fb_perf_playlist_action_channels_remove_trace)) {

                final PerfTracer.PerfTrace metrics = session.trace;

                // The cast is unchecked, so a task of another type only fails when its channel is
                // read.
                final ArrayList<ContentProviderOperation> batch = buildDeleteOperations((List<TaskChannelRemoveBase>) tasks, metrics);
                final ContentProviderResult[] result = applyBatch(batch, metrics);
                final int removed = countRemoved((List) tasks, result, metrics);
                final TaskChannelRemoveBase lastTask = (TaskChannelRemoveBase) tasks.get(tasks.size() - 1);

                // The event carries the summed row count, which can be lower than the batch size.
                channelStore.onNext(new ProgressDoneEvent(
                        removed, lastTask.getTvChannel().getDisplayName()));

                // Logs the number of delete results, which equals the batch size, not the summed
                // row count.
                logger.force().debug("Removed {} obsolete channels", result.length);
            }
        } catch (Throwable ex) {
            // Duration is recorded even on failure, and a failure while recording is attached as
            // suppressed to the original error.
            try {
                counter.putMetric(
                        R.string.fb_perf_playlist_install_channels_remove_duration,
                        Math.max(0, counter.now() - start)
                );
            } catch (Throwable suppressed) {
                ex.addSuppressed(suppressed);
            }
            throw ex;
        }
        // Negative elapsed time is clamped to 0.
        counter.putMetric(
                R.string.fb_perf_playlist_install_channels_remove_duration,
                Math.max(0, counter.now() - start)
        );
    }

    public final ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> batch,
                                                    PerfTracer.PerfTrace metrics) {

        final PerfTracer.PerfTrace counter = this.counter;

        final ContentResolverUtils.ApplyStats stats = new ContentResolverUtils.ApplyStats();

        try {
            return ContentResolverUtils.applyBatchSplitting(
                    resolver, batch, 0, stats);

        } catch (SQLException | RemoteException | OperationApplicationException ex) {

            // android.database.SQLException is unchecked, but it is wrapped here as well, along
            // with the checked provider errors.
            throw new RuntimeException("Failed to delete channels", ex);

        } finally {
            // Runs on failure too, reporting whatever the stats object holds at that point.
            metrics.putMetric(
                    R.string.fb_perf_playlist_action_channels_remove_db_batches,
                    stats.batches
            );

            counter.putMetric(
                    R.string.fb_perf_playlist_install_channels_remove_db_batches,
                    stats.batches
            );
        }
    }

    public final ArrayList<ContentProviderOperation> buildDeleteOperations(List<TaskChannelRemoveBase> tasks,
                                                                           PerfTracer.PerfTrace metrics) {

        // The batch size goes to the session trace, and the counter's remove-batch tally is bumped
        // once per call.
        metrics.putMetric(R.string.fb_perf_playlist_action_channels_remove_batch_size, tasks.size());

        counter.incrementMetric(R.string.fb_perf_playlist_install_channels_remove_batches);

        final ArrayList<ContentProviderOperation> batch = new ArrayList<>(tasks.size());

        final int expected = tasks.size();
        Preconditions.checkArgument(expected >= 0, "Invalid initialCapacity: %s", expected);
        // Sized to the task count, so every id fits without growing the array.
        long[] ids = new long[expected];
        int idCount = 0;

        for (int i = 0, count = tasks.size(); i != count; ++i) {
            final long id = tasks.get(i).getTvChannel().getId();

            // One delete per channel, addressed by the row URI built from its id; operation order
            // matches task order.
            batch.add(ContentProviderOperation.newDelete(
                    TvContract.buildChannelUri(id)).build());

            // ids array grows like an expandable long array builder
            final int newCount = idCount + 1;
            if (newCount > ids.length) {
                final int length = ids.length;
                if (newCount < 0) {
                    throw new AssertionError("cannot store more than MAX_VALUE elements");
                }
                // Growth adds half the length plus one, so 4 becomes 7. If that is still short,
                // the length jumps to the next power of two at or above the needed count. An
                // overflowed length is capped at Integer.MAX_VALUE.
                int newLength = length + (length >> 1) + 1;
                if (newLength < newCount) {
                    newLength = Integer.highestOneBit(newCount - 1) << 1;
                }
                if (newLength < 0) {
                    newLength = Integer.MAX_VALUE;
                }
                ids = Arrays.copyOf(ids, newLength);
            }
            ids[idCount] = id;
            idCount = newCount;
        }
        if (logger.isTraceEnabled()) {
            // Only the first idCount slots hold ids, so the log shows that prefix, and the copy is
            // made only when trace logging is on.
            logger.trace("Removing obsolete channels: {}", idCount == 0 ? ImmutableLongArray.of() : ImmutableLongArray.copyOf(ids).subArray(0, idCount));
        }

        return batch;
    }

    public final int countRemoved(List<TaskChannelRemoveBase> tasks,
                                  ContentProviderResult[] result,
                                  PerfTracer.PerfTrace metrics) {

        // One result per delete is required, and a mismatch throws with both counts.
        if (tasks.size() != result.length) {
            throw new RuntimeException(String.format(Locale.US,
                    "Failed to remove channels. Tasks: %d. Results: %d",
                    tasks.size(), result.length));
        }
        int removed = 0;
        for (int i = 0, count = result.length; i != count; ++i) {
            // count is the number of rows each delete affected; for example, results 1, 0, 1 for
            // three tasks sum to 2.
            removed += result[i].count;
        }
        if (removed != tasks.size()) {
            // A short count only warns, and the method still returns it and records it as the
            // removed metric.
            logger.force().warn("Only {} channels removed (tasks: {})", removed, tasks.size());
        }

        metrics.putMetric(
                R.string.fb_perf_playlist_action_channels_remove_channels_removed,
                removed
        );

        counter.putMetric(
                R.string.fb_perf_playlist_install_channels_removed,
                removed
        );

        return removed;
    }
}
