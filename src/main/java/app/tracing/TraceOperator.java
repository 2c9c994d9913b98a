/*
 * Wraps a Maybe so its trace starts on subscription and stops once, on the first of success,
 * error, empty completion or dispose.
 */
package app.tracing;

import perf.PerfTracer.PerfTrace;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.core.MaybeTransformer;

public final class TraceOperator implements MaybeTransformer {


    public final PerfTrace trace;
    public final Traces.TraceSingleObserver listener;

    public TraceOperator(PerfTrace trace, Traces.TraceSingleObserver listener) {
        this.trace = trace;
        this.listener = listener;
    }

    @Override
    public final MaybeSource apply(Maybe upstream) {
        TraceStarter startTrace = new TraceStarter(trace, 3);
        // Only the starter, run on subscription, starts the trace.
        Maybe started = upstream.doOnSubscribe(startTrace);
        if (listener == null) {
            throw new NullPointerException("onEvent is null");
        }
        // The listener's done flag lets only its first callback stop the trace, so the doFinally
        // call after an event does nothing.
        Maybe observed = started.doOnEvent(listener);
        return observed.doFinally(listener);
    }
}
