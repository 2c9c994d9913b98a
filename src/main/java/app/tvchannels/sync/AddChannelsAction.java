/*
 * Inserts a batch of add tasks into the TV provider's channel table and turns the results into
 * installed-channel values. map runs the steps in order: buildOperations makes one insert per
 * task, and applyBatch runs them through the splitting batch helper. buildResults then pairs each
 * result URI with the task at the same index. Per-call figures go to a trace session and
 * batch-wide totals to the counter passed in. A progress event with the count, the watchable count
 * and the last title is pushed to the channel store.
 */
package app.tvchannels.sync;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.soltedor.R;

import catchup.FlatBufferEnums;

import checks.Assertions;

import com.google.common.collect.ImmutableList;

import android.media.tv.TvContract;

import app.channel.InstalledChannel;
import app.channel.InstalledChannelValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.helpers.LimitEntriesLogger;

import perf.PerfTracer;
import perf.TraceSession;

import app.iptv.playlist.ChannelModel;

import app.progress.ChannelEvent;
import app.progress.ProgressWithCountEvent;

import io.reactivex.rxjava3.core.Observer;

import analytics.Analytics;

import io.reactivex.rxjava3.subjects.PublishSubject;

import tvinput.task.TaskChannelAddBase;

import app.tvcontent.ChannelAppLinks;
import app.tvcontent.ChannelMainView;

import app.util.ContentResolverUtils;

/**
 * Mapper that maps {@linkplain TaskChannelAddBase} tasks to {@linkplain InstalledChannel}s by inserting them
 * through the content resolver.
 */
public final class AddChannelsAction implements ChannelBatchMapper {

    /**
     * Source of the trace sessions opened in map, where this field is shadowed by the session's
     * own trace.
     */
    public final PerfTracer metrics = Analytics.perfTracer();

    public final LimitEntriesLogger addTraceLogger = new LimitEntriesLogger("ActionChannelsAdd", 50);
    public final LimitEntriesLogger skipTraceLogger = new LimitEntriesLogger("ActionChannelsAdd", 20);

    public final ContentResolver resolver;
    public final CatchupConfig catchupConfig;
    public final Observer<ChannelEvent> channelStore;
    /**
     * Receives the fb_perf_playlist_install_* metrics, while each session trace gets the action_*
     * ones.
     */
    public final PerfTracer.PerfTrace counter;

    public AddChannelsAction(ContentResolver resolver,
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
        // The batch must be non-empty, because the last task is read below for the progress label.
        Assertions.check(!tasks.isEmpty());

        final PerfTracer.PerfTrace counter = this.counter;
        // Start time for the duration metric, which is recorded on both the success and the
        // failure path.
        final long start = counter.now();
        final ImmutableList installedChannels;
        try {
            try (TraceSession session = TraceSession.start(metrics, R.string.fb_perf_playlist_action_channels_add_trace)) {

                final PerfTracer.PerfTrace metrics = session.trace;

                // Order matters here, since results are matched to tasks by index through apply
                // and result building.
                final ArrayList<ContentProviderOperation> batch = buildOperations(tasks, metrics);
                final ContentProviderResult[] results = applyBatch(batch, metrics);
                installedChannels = buildResults(tasks, results, metrics);

                final int watchableApproxNow = FlatBufferEnums.countWatchable(catchupConfig, installedChannels);
                // The title of the last channel in the batch labels the progress event.
                final String lastChannelName = ((TaskChannelAddBase) tasks.get(tasks.size() - 1)).getIptvChannel().title();

                channelStore.onNext(new ProgressWithCountEvent(
                        installedChannels.size(),
                        watchableApproxNow,
                        lastChannelName));

                skipTraceLogger.debug("Added {} channels from batch", installedChannels.size());
            }
        } catch (Throwable ex) {
            // Records the duration even when a step fails. If recording itself throws, that error
            // is attached as suppressed so the original exception still propagates.
            try {
                counter.putMetric(
                        R.string.fb_perf_playlist_install_channels_add_duration,
                        Math.max(0, counter.now() - start)
                );
            } catch (Throwable suppressed) {
                ex.addSuppressed(suppressed);
            }
            throw ex;
        }
        // Elapsed time is clamped at zero: start 1000 and now 1250 give 250, while a clock that
        // went backwards gives 0.
        counter.putMetric(
                R.string.fb_perf_playlist_install_channels_add_duration,
                Math.max(0, counter.now() - start)
        );
        return installedChannels;
    }

    public final ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> batch,
                                                    PerfTracer.PerfTrace metrics) {

        final PerfTracer.PerfTrace counter = this.counter;

        final ContentResolverUtils.ApplyStats stats = new ContentResolverUtils.ApplyStats();

        try {
            // The helper fills stats, whose batches value is reported in the finally block below.
            return ContentResolverUtils.applyBatchSplitting(
                    resolver, batch, 0, stats);

        } catch (RemoteException | OperationApplicationException ex) {

            // Checked provider failures are rethrown unchecked, and map still records the duration
            // before the exception leaves it.
            throw new RuntimeException("Failed to add channels batch", ex);

        } finally {
            // Runs on failure too, reporting whatever the stats object holds at that point.
            metrics.putMetric(
                    R.string.fb_perf_playlist_action_channels_add_db_batches,
                    stats.batches
            );

            counter.putMetric(
                    R.string.fb_perf_playlist_install_channels_add_db_batches,
                    stats.batches
            );
        }
    }

    public final ArrayList<ContentProviderOperation> buildOperations(List<TaskChannelAddBase> tasks,
                                                                     PerfTracer.PerfTrace metrics) {

        // Reports this call's batch size to the session trace and bumps the counter's batch tally
        // before any insert is built.
        metrics.putMetric(R.string.fb_perf_playlist_action_channels_add_batch_size, tasks.size());

        counter.incrementMetric(R.string.fb_perf_playlist_install_channels_add_batches);

        final ArrayList<ContentProviderOperation> batch = new ArrayList<>(tasks.size());

        for (int i = 0, count = tasks.size(); i != count; ++i) {
            final TaskChannelAddBase add = tasks.get(i);

            // Sized to the two views' projection lengths combined.
            final ContentValues insertValues = new ContentValues(
                    ChannelAppLinks.projection.length + ChannelMainView.projection.length);

            add.getSharedView().fillValues(insertValues);
            // Main view values are written after the shared view's, so on a repeated column key
            // the main view's value wins.
            add.getMainView().fillValues(insertValues);

            // Each insert targets the channels table URI, and batch index i always belongs to task
            // i.
            batch.add(ContentProviderOperation.newInsert(TvContract.Channels.CONTENT_URI).withValues(insertValues).build());

            if (skipTraceLogger.isTraceEnabled()) {
                addTraceLogger.trace("Adding {} from {}", insertValues, add.getIptvChannel());
            }
        }

        return batch;
    }

    public final ImmutableList buildResults(List tasks,
                                               ContentProviderResult[] addedChannelsInfo,
                                               PerfTracer.PerfTrace metrics) {

        // Results must line up one to one with tasks; for example, 3 tasks and 2 results throw
        // with "Tasks: 3. Results: 2".
        if (tasks.size() != addedChannelsInfo.length) {
            throw new RuntimeException(String.format(Locale.US,
                    "Failed to add channels. Tasks: %d. Results: %d",
                    tasks.size(), addedChannelsInfo.length));
        }

        final ImmutableList.Builder output = ImmutableList.builderWithExpectedSize(addedChannelsInfo.length);

        for (int i = 0, count = addedChannelsInfo.length; i != count; ++i) {

            final TaskChannelAddBase task = (TaskChannelAddBase) tasks.get(i);
            final ContentProviderResult result = addedChannelsInfo[i];
            // The new row id is the last path segment of the returned URI, so a URI ending in /42
            // gives 42.
            final long id = ContentUris.parseId(result.uri);
            final ChannelModel channel = task.getIptvChannel();
            final ChannelMainView mainView = task.getMainView();

            // Playlist data comes from the task's channel, and the catchup setting comes from the
            // main view's options.
            final InstalledChannel inserted = new InstalledChannelValue(
                    id,
                    true,
                    null,
                    channel.title(),
                    channel.tvg(),
                    mainView.getOptions().getCatchup(),
                    channel.groups(),
                    channel.logoUri());

            output.add(inserted);
        }

        // The added count goes to both the session trace and the counter.
        metrics.putMetric(
                R.string.fb_perf_playlist_action_channels_add_channels_added,
                addedChannelsInfo.length
        );

        counter.putMetric(
                R.string.fb_perf_playlist_install_channels_added,
                addedChannelsInfo.length
        );

        return output.build();
    }
}
