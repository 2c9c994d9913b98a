/*
 * Writes a batch of channel update tasks to the TV provider and turns them into installed
 * channels. map builds one update per task and applies them in a single batch call. It then checks
 * that every task got a result and builds an InstalledChannel from each task's playlist channel
 * and stored view. Last, it sends one progress event with the batch size, a watchable count and
 * the last channel's title to the channel store. Provider failures come out of map as
 * RuntimeException.
 */
package app.tvchannels.sync;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.media.tv.TvContract;
import android.os.RemoteException;

import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;

import catchup.FlatBufferEnums;

import checks.Assertions;

import com.google.common.collect.ImmutableList;

import app.channel.InstalledChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.helpers.LimitEntriesLogger;

import perf.PerfTracer;

import app.iptv.playlist.ChannelModel;

import app.progress.ChannelEvent;
import app.progress.ProgressPairEvent;

import io.reactivex.rxjava3.core.Observer;

import io.reactivex.rxjava3.subjects.PublishSubject;

import tvinput.task.TaskChannelUpdateBase;

import app.tvcontent.ChannelAppLinks;
import app.tvcontent.ChannelMainView;

import app.util.ContentResolverUtils;

/**
 * Mapper that writes {@linkplain TaskChannelUpdateBase} tasks over their stored channel rows through
 * the content resolver and maps them to {@linkplain InstalledChannel}s.
 */
public final class UpdateChannelsAction implements ChannelBatchMapper {

    public final LimitEntriesLogger logger = new LimitEntriesLogger("ActionChannelsUpdate", 20);

    public final ContentResolver resolver;
    public final CatchupConfig catchupConfig;
    /**
     * Receives one ProgressPairEvent per mapped batch; the constructor takes a PublishSubject and
     * keeps it as a plain observer.
     */
    public final Observer<ChannelEvent> channelStore;
    public final PerfTracer.PerfTrace counter;

    public UpdateChannelsAction(ContentResolver resolver,
                                CatchupConfig catchupConfig,
                                PublishSubject channelStore,
                                PerfTracer.PerfTrace counter) {

        this.resolver = resolver;
        this.catchupConfig = catchupConfig;
        this.channelStore = channelStore;
        this.counter = counter;
    }

    @Override
    public final ImmutableList map(List tasks) {
        // An empty batch is rejected because the last task's title is read for the progress event.
        Assertions.check(!tasks.isEmpty());

        final ArrayList<ContentProviderOperation> batch = buildOperations(tasks);
        final ContentProviderResult[] results = applyBatch(batch);
        final ImmutableList updatedChannels = buildResults(tasks, results);

        // Counted over the updated channels using the catchup config, and sent as the event's
        // second value.
        final int watchableApproxNow = FlatBufferEnums.countWatchable(catchupConfig, updatedChannels);
        // Read from the last task in the list, so the event names the final channel of this batch.
        final String lastChannelName = ((TaskChannelUpdateBase) tasks.get(tasks.size() - 1)).getIptvChannel().title();

        // The event is emitted only after the batch is applied and the results are checked, so a
        // failed write sends nothing.
        channelStore.onNext(new ProgressPairEvent(
                updatedChannels.size(),
                watchableApproxNow,
                lastChannelName));

        logger.debug("Updated {} channels from batch", updatedChannels.size());
        return updatedChannels;
    }

    /**
     * Hands the whole batch to ContentResolverUtils.applyBatchSplitting and wraps RemoteException
     * and OperationApplicationException in an unchecked RuntimeException, which map lets through
     * to its caller.
     */
    public final ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> batch) {
        try {
            return ContentResolverUtils.applyBatchSplitting(
                    resolver, batch, 0, new ContentResolverUtils.ApplyStats());

        } catch (RemoteException | OperationApplicationException ex) {

            throw new RuntimeException("Failed to update channels batch", ex);
        }
    }

    public final ArrayList<ContentProviderOperation> buildOperations(List tasks) {
        // Exactly one update per task keeps results aligned with tasks by index.
        final ArrayList<ContentProviderOperation> batch = new ArrayList<>(tasks.size());

        for (int i = 0, count = tasks.size(); i != count; ++i) {
            final TaskChannelUpdateBase update = (TaskChannelUpdateBase) tasks.get(i);
            final ChannelMainView mainView = update.getTvChannel();

            // The capacity is sized for both projections, since the shared view and the main view
            // may both write into the same values.
            final ContentValues updateValues = new ContentValues(
                    ChannelAppLinks.projection.length + ChannelMainView.projection.length);

            // The shared view is null when the stored row already carries the current one.
            final ChannelAppLinks sharedView = update.getSharedView();
            if (sharedView != null) {
                sharedView.fillValues(updateValues);
            }
            // The main view is filled after the shared view, into the same ContentValues.
            mainView.fillValues(updateValues);

            // Each update targets the channel row by the main view's id; for example, id 42 gives
            // the TvContract channel uri ending in /channel/42.
            batch.add(ContentProviderOperation.newUpdate(
                    TvContract.buildChannelUri(mainView.getId())).withValues(updateValues).build());

            // The guard skips the trace call and its arguments when trace logging is off.
            if (logger.isTraceEnabled()) {
                logger.trace("Updating {} from {}", updateValues, update.getIptvChannel());
            }
        }

        return batch;
    }

    public final ImmutableList buildResults(List tasks, ContentProviderResult[] results) {
        // A size mismatch throws instead of pairing results with the wrong channels.
        if (tasks.size() != results.length) {
            // For example, three tasks with two results throw with "Tasks: 3. Results: 2".
            throw new RuntimeException(String.format(Locale.US,
                    "Failed to update channels. Tasks: %d. Results: %d",
                    tasks.size(), results.length));
        }

        final ImmutableList.Builder output = ImmutableList.builderWithExpectedSize(results.length);

        // Only the count of results is checked; each installed channel is built from the task
        // itself.
        for (int i = 0, count = results.length; i != count; ++i) {
            final TaskChannelUpdateBase task = (TaskChannelUpdateBase) tasks.get(i);
            final ChannelModel channel = task.getIptvChannel();

            // The updated row keeps its id, so the installed channel is built over the new view.
            output.add(InstalledChannel.fromChannel(channel, task.getTvChannel()));
        }

        return output.build();
    }
}
