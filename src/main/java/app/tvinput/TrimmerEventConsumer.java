/*
 * Counts memory-trimmer activity on the service's metrics. Kind 0 counts a config change and
 * ignores the emitted value; every other kind maps an Event's type to the trims or restarts
 * counter.
 */
package app.tvinput;

import io.reactivex.rxjava3.functions.Consumer;
import solver.SolverMath;
import by.rennelor.iptv4atv.tvinput.service.TvSessionMemoryTrimmer;
import by.rennelor.soltedor.R;

public final class TrimmerEventConsumer implements Consumer {
    public final int kind;
    public final TvSessionMemoryTrimmer service;

    public TrimmerEventConsumer(TvSessionMemoryTrimmer service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void accept(Object o) {
        switch (kind) {
            case 0:
                service.metrics.incrementMetric(R.string.fb_perf_session_memory_trimmer_cfg_changes);
                return;
            default:
                {
                    TvSessionMemoryTrimmer.Event event = (TvSessionMemoryTrimmer.Event) o;

                    // The value of SolverMath.decrement(event.eventType()) picks the counter: 0
                    // picks trims and 1 picks restarts. Any other value throws
                    // IllegalArgumentException naming the event type, so an unexpected type fails
                    // the consumer instead of being skipped.
                    switch (SolverMath.decrement(event.eventType())) {
                        case 0:
                            service.metrics.incrementMetric(R.string.fb_perf_session_memory_trimmer_trims);
                            break;
                        case 1:
                            service.metrics.incrementMetric(R.string.fb_perf_session_memory_trimmer_restarts);
                            break;
                        default:
                            throw new IllegalArgumentException("Unknown event type: " + strings.EnumStrings.eventTypeName(event.eventType()));
                    }
                    return;
                }
        }
    }
}
