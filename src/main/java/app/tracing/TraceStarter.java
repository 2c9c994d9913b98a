/*
 * Consumer passed to doOnSubscribe that starts its trace; every kind runs the same start call, so
 * timing begins at subscription.
 */
package app.tracing;

import perf.PerfTracer.PerfTrace;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Starts the trace when the upstream is subscribed to.
 */
public final class TraceStarter implements Consumer {

    public final int kind;
    public final PerfTrace trace;

    public TraceStarter(PerfTrace trace, int kind) {
        this.kind = kind;
        this.trace = trace;
    }

    @Override
    public final void accept(Object obj) {
        // TraceTransformer passes kind 0 and TraceOperator kind 3, which reaches the default
        // branch.
        switch (kind) {
            case 0: {
                trace.start();
                return;
            }
            case 1: {
                trace.start();
                return;
            }
            case 2: {
                trace.start();
                return;
            }
            default: {
                trace.start();
                return;
            }
        }
    }
}
