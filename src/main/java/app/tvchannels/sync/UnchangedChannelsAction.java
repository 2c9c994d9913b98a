/*
 * Turns a batch of unchanged channel tasks into installed-channel values without any database
 * write. Each playlist channel is paired with its existing TV channel through
 * InstalledChannel.fromChannel. The method records counts, then pushes a progress event with the
 * batch size, the watchable count of the result and the last channel's title.
 */
package app.tvchannels.sync;

import by.rennelor.iptv4atv.tvinput.service.configs.CatchupConfig;
import by.rennelor.soltedor.R;

import catchup.FlatBufferEnums;

import checks.Assertions;

import com.google.common.collect.ImmutableList;

import app.channel.InstalledChannel;

import java.util.List;
import java.util.Objects;

import org.slf4j.helpers.LimitEntriesLogger;

import perf.PerfTracer;

import app.iptv.playlist.ChannelModel;

import app.progress.ChannelEvent;
import app.progress.ProgressCountEvent;

import io.reactivex.rxjava3.core.Observer;

import io.reactivex.rxjava3.subjects.PublishSubject;

import tvinput.task.TaskChannelUnchangedBase;

/**
 * Mapper that logs info about unchanged channel tasks and maps them to installed channels.
 */
public final class UnchangedChannelsAction implements ChannelBatchMapper {

    public final LimitEntriesLogger logger = new LimitEntriesLogger("ActionChannelsUnchanged", 20);

    public final CatchupConfig catchupConfig;
    public final Observer<ChannelEvent> channelStore;
    public final PerfTracer.PerfTrace counter;

    public UnchangedChannelsAction(CatchupConfig catchupConfig,
                                   PublishSubject channelStore,
                                   PerfTracer.PerfTrace counter) {

        this.catchupConfig = catchupConfig;
        this.channelStore = channelStore;
        this.counter = counter;
    }

    @Override
    public final ImmutableList map(List tasks) {
        // The batch must be non-empty, because the last task's title labels the event.
        Assertions.check(!tasks.isEmpty());

        final PerfTracer.PerfTrace counter = this.counter;
        // Uses the same ignore-batches metric key as IgnoreChannelsAction, so that tally counts
        // both kinds of batch.
        counter.incrementMetric(R.string.fb_perf_playlist_install_channels_ignore_batches);

        final int ignored = tasks.size();
        // Metrics and the log line are written before the loop, so they stay recorded even if a
        // task below has no playlist channel.
        counter.putMetric(R.string.fb_perf_playlist_install_channels_unchanged, ignored);

        logger.debug("Keep {} unchanged channels", ignored);

        final ImmutableList.Builder output = ImmutableList.builderWithExpectedSize(tasks.size());

        for (int i = 0, size = tasks.size(); i != size; ++i) {

            final TaskChannelUnchangedBase unchanged = (TaskChannelUnchangedBase) tasks.get(i);
            final ChannelModel channel = unchanged.getIptvChannel();
            // A missing playlist channel throws NullPointerException, and no progress event is
            // sent.
            Objects.requireNonNull(channel);

            // The output keeps task order.
            output.add(InstalledChannel.fromChannel(channel, unchanged.getTvChannel()));
        }

        final ImmutableList unchangedChannels = output.build();

        // The watchable count covers this batch's channels only.
        final int watchableApproxNow = FlatBufferEnums.countWatchable(catchupConfig, unchangedChannels);
        final String lastChannelName = ((TaskChannelUnchangedBase) tasks.get(tasks.size() - 1)).getIptvChannel().title();

        channelStore.onNext(new ProgressCountEvent(
                ignored,
                watchableApproxNow,
                lastChannelName));

        return unchangedChannels;
    }
}
