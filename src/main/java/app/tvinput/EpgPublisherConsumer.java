package app.tvinput;

import app.publish.PublishFunctions;
import app.rx.LoggingErrorConsumerFactory;
import app.transform.TransformFunctions;
import by.rennelor.soltedor.R;

/**
 * kind 0 rebuilds the publishing pipelines, 1 and 3 record channel and program batch metrics, and
 * every other kind counts an error.
 */
public final class EpgPublisherConsumer implements qh.g_2 {
    public final int kind;
    public final EpgInfoPublisher publisher;

    public EpgPublisherConsumer(EpgInfoPublisher publisher, int kind) {
        this.kind = kind;
        this.publisher = publisher;
    }

    @Override
    public final void accept(Object o) {
        switch (kind) {
            case 0:
                {
                    oh.b_2 subscriptions = publisher.channelSubscriptions;
                    subscriptions.f();

                    zh.y0 programs = publisher.programRelay.z(mi.a_2.b);
                    zh.s_2 distinctPrograms = new zh.a0_2<>(programs, new PublishFunctions(12)).n();
                    zh.w0_2 mappedPrograms = new zh.w0_2<>(distinctPrograms, new TransformFunctions(16));
                    PublishFunctions configComparer = new PublishFunctions(13);
                    zh.s_2 distinctConfig = new zh.s_2<>(publisher.configRelay, sh.a_2.a, configComparer);
                    // Channel tasks and program tasks both derive from this one combined stream of
                    // config and programs.
                    zh.f1_2 shared =
                        mh.u_2.i(
                            new zh.a0_2<>(distinctConfig, new PublishFunctions(14)),
                            mappedPrograms,
                            new PublishFunctions(15)
                        ).n().E();

                    // Subscriptions are added to channelSubscriptions, the same container used at
                    // the start of this case.
                    mh.u_2 channelData = new zh.w0_2<>(shared, new TransformFunctions(11));
                    subscriptions.b(
                        channelData.F(
                            publisher.channelTasks,
                            LoggingErrorConsumerFactory.create(EpgInfoPublisher.LOG, "channels tasks", null),
                            sh.a_2.c
                        )
                    );

                    zh.a0_2 programSnapshots = new zh.a0_2<>(shared, new PublishFunctions(9));
                    mh.u_2 programData = new zh.w0_2<>(programSnapshots, new TransformFunctions(12));
                    subscriptions.b(
                        programData.F(
                            publisher.programTasks,
                            LoggingErrorConsumerFactory.create(EpgInfoPublisher.LOG, "programs tasks", null),
                            sh.a_2.c
                        )
                    );
                    return;
                }
            case 1:
                {
                    // Each batch adds one to the batch counter, and its count is stored as the
                    // channels metric.
                    Long count = (Long) o;
                    publisher.traceSpan.incrementMetric(R.string.fb_perf_epg_publisher_channels_batches);
                    publisher.traceSpan.putMetric(R.string.fb_perf_epg_publisher_channels, count);
                    return;
                }
            case 2:
                publisher.traceSpan.incrementMetric(R.string.fb_perf_epg_publisher_errors);
                return;
            case 3:
                {
                    Long count = (Long) o;
                    publisher.traceSpan.incrementMetric(R.string.fb_perf_epg_publisher_programs_batches);
                    publisher.traceSpan.putMetric(R.string.fb_perf_epg_publisher_programs, count);
                    return;
                }
            // EpgPrefetchFunction uses kind 4 for program errors, so program and channel errors
            // (kind 2) raise the same counter.
            default:
                publisher.traceSpan.incrementMetric(R.string.fb_perf_epg_publisher_errors);
                return;
        }
    }
}
