/*
 * Completable counterpart of TraceOperator: starts the trace on subscription and stops it once, on
 * completion, error or dispose.
 */
package app.tracing;

import perf.PerfTracer.PerfTrace;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.CompletableTransformer;

public final class TraceTransformer implements CompletableTransformer {


    public final PerfTrace trace;
    public final Traces.TraceCompletableObserver listener;

    public TraceTransformer(PerfTrace trace, Traces.TraceCompletableObserver listener) {
        this.trace = trace;
        this.listener = listener;
    }

    @Override
    public final CompletableSource apply(Completable upstream) {
        Completable startTrace = upstream
          .doOnSubscribe(new TraceStarter(trace, 0));

        if (listener == null) {
            throw new NullPointerException("onEvent is null");
        }
        // doOnEvent hands the listener a null error on completion or the error itself; its done
        // flag keeps the following doFinally from stopping the trace twice.
        return startTrace
          .doOnEvent(listener).doFinally(listener);
    }
}
