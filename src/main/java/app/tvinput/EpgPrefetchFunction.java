/*
 * Builds the RxJava work that writes per-channel video formats and per-program media info into the
 * TV provider, with one behaviour per kind value. Kinds 0 and 1 take a channel list. They return
 * an already-complete Completable when the publisher's current config disables that part.
 * Otherwise they pass each keyed snapshot to a new instance of this class with kind 2 or 3, merge
 * the results into a Single, record counts and errors through EpgPublisherConsumer, and wrap the
 * work in a performance trace. Kind 2 updates one channel row from a snapshot; every other kind
 * updates program rows.
 */
package app.tvinput;

import android.media.tv.TvContract;

import app.analytics3.MultiActionConsumer;
import app.tracing.Traces;
import app.files.FunctionDispatcher;
import app.tvcontent.ProgramMediaInfoValue;
import app.tvcontent.ChannelKey;
import app.tvcontent.ChannelVideoFormat;
import app.tvcontent.Program2;
import tuning.VideoSize;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;
import by.rennelor.soltedor.R;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.parallel.ParallelFlowable;

import java.util.List;

public final class EpgPrefetchFunction implements Function {
    /**
     * Selects the branch in apply: 0 is a channel batch, 1 a program batch, 2 a single channel
     * update, and any other value a single program update.
     */
    public final int kind;
    public final EpgInfoPublisher publisher;

    public EpgPrefetchFunction(EpgInfoPublisher publisher, int kind) {
        this.kind = kind;
        this.publisher = publisher;
    }

    @Override
    public final Object apply(Object o) {
        switch (kind) {
            case 0:
                {
                    List channels = (List) o;
                    Completable task;
                    // When channels are disabled in the current config, the preset complete() task
                    // is returned and no flow is built.
                    if (!publisher.configSource.getValue().enabledForChannels()) {
                        task = Completable.complete();
                    } else {
                        // A kind-2 instance turns each snapshot from collectKeyed into a
                        // one-result update stream. parallel splits the snapshots across rails,
                        // and sequential merges them back with Flowable.bufferSize() as its
                        // prefetch.
                        ParallelFlowable flow = EpgInfoPublisher.collectKeyed(channels)
                            .parallel()
                            .flatMap(new EpgPrefetchFunction(publisher, 2));
                        int capacity = Flowable.bufferSize();

                        // FunctionDispatcher(15) reduces the merged stream to a Single, whose
                        // value EpgPublisherConsumer kind 1 reads as a Long batch count.
                        Single merged = (Single) flow.sequential(capacity).to(new FunctionDispatcher(15));
                        Single counted = merged.doOnSuccess(new EpgPublisherConsumer(publisher, 1));
                        Single wrapper =
                            counted.doOnError(new EpgPublisherConsumer(publisher, 2))
                                .compose(
                                    Traces.trace(
                                        R.string.fb_perf_epg_publisher_channels_trace,
                                        new PerfStatsCallback(0, channels)
                                    )
                                );

                        // ignoreElement drops that count, so the caller sees only completion or
                        // the error.
                        task = wrapper.ignoreElement();
                    }
                    return task;
                }
            case 1:
                {
                    List channels = (List) o;
                    Completable task;
                    // Same shape as kind 0, but gated by enabledForPrograms and using kind-3
                    // updates, the programs metrics and the programs trace.
                    if (!publisher.configSource.getValue().enabledForPrograms()) {
                        task = Completable.complete();
                    } else {
                        ParallelFlowable flow = EpgInfoPublisher.collectKeyed(channels)
                            .parallel()
                            .flatMap(new EpgPrefetchFunction(publisher, 3));
                        int capacity = Flowable.bufferSize();

                        Single merged = (Single) flow.sequential(capacity).to(new FunctionDispatcher(15));
                        Single counted = merged.doOnSuccess(new EpgPublisherConsumer(publisher, 3));
                        Single wrapper =
                            counted.doOnError(new EpgPublisherConsumer(publisher, 4))
                                .compose(
                                    Traces.trace(
                                        R.string.fb_perf_epg_publisher_programs_trace,
                                        new PerfStatsCallback(1, channels)
                                    )
                                );

                        task = wrapper.ignoreElement();
                    }
                    return task;
                }
            case 2:
                {
                    EpgInfoPublisher.Snapshot snapshot = (EpgInfoPublisher.Snapshot) o;

                    // Thresholds pick the highest bucket the height reaches and ignore the width:
                    // a height of 1088 gives 1080P, 700 gives 576P, and anything under 360,
                    // including 0, gives 240P.
                    int videoHeight = snapshot.getMediaInfo().getVideoSize().getHeight();
                    String videoFormat;
                    if (videoHeight >= 4320) {
                        videoFormat = "VIDEO_FORMAT_4320P";
                    } else if (videoHeight >= 2160) {
                        videoFormat = "VIDEO_FORMAT_2160P";
                    } else if (videoHeight >= 1080) {
                        videoFormat = "VIDEO_FORMAT_1080P";
                    } else if (videoHeight >= 720) {
                        videoFormat = "VIDEO_FORMAT_720P";
                    } else if (videoHeight >= 576) {
                        videoFormat = "VIDEO_FORMAT_576P";
                    } else if (videoHeight >= 480) {
                        videoFormat = "VIDEO_FORMAT_480P";
                    } else if (videoHeight >= 360) {
                        videoFormat = "VIDEO_FORMAT_360P";
                    } else {
                        videoFormat = "VIDEO_FORMAT_240P";
                    }

                    long epochMillis = snapshot.getId();
                    // The format and the snapshot's id form the key that TvDao.update writes to
                    // the channels content URI through the ChannelVideoFormat view.
                    ChannelKey key = new ChannelKey(videoFormat, epochMillis);

                    Single flow = TvDao.update(TvContract.Channels.CONTENT_URI, key, ChannelVideoFormat.view);
                    // The MultiActionConsumer hook fires when the update is subscribed, not when
                    // it finishes. MediaInfoUpdateLogger then maps the result, and toFlowable lets
                    // the outer parallel flatMap merge it.
                    Single reported = flow.doOnSubscribe(new MultiActionConsumer(3, snapshot, videoFormat));

                    return reported.map(new MediaInfoUpdateLogger(snapshot, 0)).toFlowable();
                }
            default:
                {
                    EpgInfoPublisher.Snapshot snapshot = (EpgInfoPublisher.Snapshot) o;

                    // Unlike kind 2, the program row receives the raw width and height plus the
                    // audio languages, rather than a format bucket.
                    VideoSize videoSize = snapshot.getMediaInfo().getVideoSize();
                    long epochMillis = snapshot.getId();
                    int width = videoSize.getWidth();
                    int height = videoSize.getHeight();
                    ImmutableSet<String> audioTracks = snapshot.getMediaInfo().getAudioLanguages();

                    ProgramMediaInfoValue data = new ProgramMediaInfoValue(width, height, epochMillis, audioTracks);

                    Single flow = TvDao.update(TvContract.Programs.CONTENT_URI, data, Program2.view);
                    Single reported = flow.doOnSubscribe(new MultiActionConsumer(4, snapshot, data));

                    return reported.map(new MediaInfoUpdateLogger(snapshot, 1)).toFlowable();
                }
        }
    }
}
