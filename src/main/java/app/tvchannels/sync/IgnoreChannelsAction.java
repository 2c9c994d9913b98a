/*
 * Handles a batch of ignored channel tasks without touching the database: it only pushes one
 * progress event, records metrics and logs. The reason is read from the last task alone and
 * decides both the event type and the metric key. The task count is used as the value for both the
 * event and the metric.
 */
package app.tvchannels.sync;

import by.rennelor.soltedor.R;

import checks.Assertions;

import java.util.List;
import java.util.Objects;

import org.slf4j.helpers.LimitEntriesLogger;

import perf.PerfTracer;

import app.iptv.playlist.ChannelModel;

import app.progress.ChannelEvent;
import app.progress.ProgressOnlyEvent;
import app.progress.ProgressSingleEvent;
import app.progress.ProgressEvent;

import io.reactivex.rxjava3.core.Observer;

import io.reactivex.rxjava3.subjects.PublishSubject;

import tvinput.task.ChannelTask;
import tvinput.task.TaskChannelIgnoreBase;

/**
 * Consumer that ignores {@linkplain TaskChannelIgnoreBase} tasks.
 * It only reports progress, metrics and log info about such tasks.
 */
public final class IgnoreChannelsAction implements ChannelBatchConsumer {

    public final LimitEntriesLogger logger = new LimitEntriesLogger("ActionChannelsIgnore", 20);

    public final Observer<ChannelEvent> channelStore;
    public final PerfTracer.PerfTrace counter;

    public IgnoreChannelsAction(PublishSubject channelStore, PerfTracer.PerfTrace counter) {
        this.channelStore = channelStore;
        this.counter = counter;
    }

    @Override
    public final void accept(List<? extends ChannelTask> tasks) {
        Assertions.check(!tasks.isEmpty());

        final int ignored = tasks.size();

        // Only the last task is inspected; the reasons of the other tasks are not checked.
        final TaskChannelIgnoreBase lastTask = (TaskChannelIgnoreBase) tasks.get(ignored - 1);
        final int ignoreReason = lastTask.getReason();

        ProgressEvent event;
        int perfEventId;

        final PerfTracer.PerfTrace counter = this.counter;
        // Incremented before the reason check, so a batch that throws below is still counted.
        counter.incrementMetric(R.string.fb_perf_playlist_install_channels_ignore_batches);

        // Only invalid (4) and unsupported (5) tasks can be ignored.
        switch (ignoreReason) {
            case -1:
            case 0:
            case 1:
            case 2:
            case 3:
                // Reasons -1 to 3 throw IllegalArgumentException before any event is sent or any
                // per-reason metric is recorded.
                throw new IllegalArgumentException("Unexpected channel task to be ignored: " + ignoreReason);
            case 4: {
                final ChannelModel channel = lastTask.getIptvChannel();
                // A task without a playlist channel throws NullPointerException here.
                Objects.requireNonNull(channel);
                // For example, 7 tasks whose last has reason 4 and title X give
                // ProgressOnlyEvent(7, X) and an invalid metric of 7.
                event = new ProgressOnlyEvent(ignored, channel.title());
                perfEventId = R.string.fb_perf_playlist_install_channels_invalid;
                break;
            }
            case 5: {
                final ChannelModel channel = lastTask.getIptvChannel();
                Objects.requireNonNull(channel);
                // Reason 5 uses ProgressSingleEvent instead, with the same count and title.
                event = new ProgressSingleEvent(ignored, channel.title());
                perfEventId = R.string.fb_perf_playlist_install_channels_unsupported;
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown channel task to be ignored: " + ignoreReason);
        }

        channelStore.onNext(event);

        // The metric value is the batch size, under the key chosen by the reason.
        counter.putMetric(perfEventId, ignored);

        final String reasonName;
        // Only reasons 4 and 5 get past the first switch, so only invalid or unsupported is
        // logged.
        switch (ignoreReason) {
            case -1:
                reasonName = "undefined";
                break;
            case 0:
                reasonName = "new";
                break;
            case 1:
                reasonName = "updated";
                break;
            case 2:
                reasonName = "unchanged";
                break;
            case 3:
                reasonName = "obsolete";
                break;
            case 4:
                reasonName = "invalid";
                break;
            case 5:
                reasonName = "unsupported";
                break;
            default:
                throw new RuntimeException("Unknown channel status: " + ignoreReason);
        }

        logger.debug("Ignoring {} tasks ({}) from batch", ignored, reasonName);
    }
}
