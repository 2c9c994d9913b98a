package app.tvinput;

import app.analytics3.MultiActionConsumer;
import app.tracing.Traces;
import app.transform.TransformFunctions;
import app.tvcontent.ChannelData;
import app.tvcontent.ChannelKey;
import app.tvcontent.ChannelVideoFormat;
import app.tvcontent.Program2;
import tuning.VideoSize;
import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;
import by.rennelor.soltedor.R;

import java.util.List;

/**
 * kind 0 and 1 build the channel and program publishing tasks for a list; kind 2 and any other
 * value update the database from one snapshot.
 */
public final class EpgPrefetchFunction implements qh.j_2 {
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
                    mh.a_2 task;
                    // When channels are disabled in the current config, the preset vh.i_2.a task
                    // is returned and no flow is built.
                    if (!publisher.configSource.U().isChannelsEnabled()) {
                        task = vh.i_2.a;
                    } else {
                        ai.a_2 flow = EpgInfoPublisher.createProgramFlow(channels)
                            .v()
                            .C(new EpgPrefetchFunction(publisher, 2));
                        int capacity = mh.h_2.a;
                        sh.b_2.c(capacity, "prefetch");

                        mh.c0_2 merged = (mh.c0_2) new ai.c_2<>(flow, capacity).A(new TransformFunctions(15));
                        // Kind 1 of EpgPublisherConsumer records batch metrics; kind 2 counts
                        // errors.
                        bi.m_2 counted = new bi.m_2<>(merged, new EpgPublisherConsumer(publisher, 1));
                        mh.c0_2 wrapper =
                            new bi.j_2<>(counted, new EpgPublisherConsumer(publisher, 2))
                                .g(
                                    Traces.trace(
                                        R.string.fb_perf_epg_publisher_channels_trace,
                                        new TraceArgs(0, channels)
                                    )
                                );

                        // The traced flow is wrapped as the task returned to the caller.
                        task = new vh.l_2<>(wrapper);
                    }
                    return task;
                }
            case 1:
                {
                    List channels = (List) o;
                    mh.a_2 task;
                    // The programs branch depends on its own config switch, independent of the
                    // channels one.
                    if (!publisher.configSource.U().isProgramsEnabled()) {
                        task = vh.i_2.a;
                    } else {
                        ai.a_2 flow = EpgInfoPublisher.createProgramFlow(channels)
                            .v()
                            .C(new EpgPrefetchFunction(publisher, 3));
                        int capacity = mh.h_2.a;
                        sh.b_2.c(capacity, "prefetch");

                        mh.c0_2 merged = (mh.c0_2) new ai.c_2<>(flow, capacity).A(new TransformFunctions(15));
                        // Kind 3 records program batch metrics; kind 4 counts errors.
                        bi.m_2 counted = new bi.m_2<>(merged, new EpgPublisherConsumer(publisher, 3));
                        mh.c0_2 wrapper =
                            new bi.j_2<>(counted, new EpgPublisherConsumer(publisher, 4))
                                .g(
                                    Traces.trace(
                                        R.string.fb_perf_epg_publisher_programs_trace,
                                        new TraceArgs(1, channels)
                                    )
                                );

                        task = new vh.l_2<>(wrapper);
                    }
                    return task;
                }
            case 2:
                {
                    EpgInfoPublisher.Snapshot snapshot = (EpgInfoPublisher.Snapshot) o;

                    int videoHeight = snapshot.getMediaInfo().getVideoSize().getHeight();
                    String videoFormat;
                    // Thresholds are inclusive lower bounds, checked from the top. Height 1000
                    // maps to 720P, 2160 to 2160P, and anything under 360, including 0, maps to
                    // 240P.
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

                    long epochMillis = snapshot.getTimeMillis();
                    // The snapshot time goes into the key with the format, so each update carries
                    // when it was measured.
                    ChannelKey key = new ChannelKey(videoFormat, epochMillis);

                    mh.c0_2 flow = TvDao.update(v1.a_2.a_3.a, key, ChannelVideoFormat.PROJECTION);
                    // The snapshot and chosen format are passed to MultiActionConsumer kind 3.
                    bi.l_2 reported = new bi.l_2<>(flow, new MultiActionConsumer(3, snapshot, videoFormat));

                    return new bi.s_2<>(reported, new SnapshotMapper(snapshot, 0)).q();
                }
            default:
                {
                    EpgInfoPublisher.Snapshot snapshot = (EpgInfoPublisher.Snapshot) o;

                    VideoSize videoSize = snapshot.getMediaInfo().getVideoSize();
                    // The check requires a pixel ratio of exactly 1.0, so width and height are
                    // stored without any aspect correction.
                    gb.a_2.r(videoSize.getPixelRatio() == 1.0F);
                    long epochMillis = snapshot.getTimeMillis();
                    int width = videoSize.getWidth();
                    int height = videoSize.getHeight();
                    sb.g0_2<String> audioTracks = snapshot.getMediaInfo().getAudioTracks();

                    // The audio tracks are passed to ChannelData as they come from the snapshot's
                    // media info.
                    ChannelData data = new ChannelData(width, height, epochMillis, audioTracks);

                    mh.c0_2 flow = TvDao.update(v1.a_2.c_2.a, data, Program2.PROJECTION);
                    bi.l_2 reported = new bi.l_2<>(flow, new MultiActionConsumer(4, snapshot, data));

                    return new bi.s_2<>(reported, new SnapshotMapper(snapshot, 1)).q();
                }
        }
    }
}
