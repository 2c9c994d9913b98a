package app.tracing;

import app.perf.PerfTracer.PerfTrace;

import mh.f_2;

import vh.g_2;
import vh.h_2;
import vh.p_2;

public final class TraceTransformer implements f_2 {

    public final PerfTrace trace;
    public final Traces.TraceCompletableObserver listener;

    public TraceTransformer(PerfTrace trace, Traces.TraceCompletableObserver listener) {
        this.trace = trace;
        this.listener = listener;
    }

    @Override
    public final mh.e_2 c(mh.a_2 upstream) {
        p_2 startTrace = upstream
          .j(new TraceStarter(trace, 0));

        // This check runs after the upstream is wrapped, so a null listener fails when the
        // transformer is applied.
        if (listener == null) {
            throw new NullPointerException("onEvent is null");
        }
        // The same listener goes into both wrappers; its done flag stops the trace at most once.
        return new g_2(
          new h_2(startTrace, listener), listener);
    }
}
