package app.tracing;

import app.perf.PerfTracer.PerfTrace;

import mh.n_2;
import mh.r_2;
import mh.s_2;

import xh.a0_2;
import xh.f_2;
import xh.g_2;

public final class TraceOperator implements s_2 {

    public final PerfTrace trace;
    public final Traces.TraceSingleObserver listener;

    public TraceOperator(PerfTrace trace, Traces.TraceSingleObserver listener) {
        this.trace = trace;
        this.listener = listener;
    }

    @Override
    public final r_2 a(n_2 upstream) {
        TraceStarter startTrace = new TraceStarter(trace, 3);
        sh.a_2.i_2 noOp = sh.a_2.d_3;
        // The starter fills the first callback slot and the remaining slots are no-ops, so only
        // the starter starts the trace.
        a0_2 started = new a0_2<>(upstream, startTrace, noOp, noOp, sh.a_2.c);
        // A null listener throws here, and the trace has no other stopper.
        if (listener == null) {
            throw new NullPointerException("onEvent is null");
        }
        g_2 observed = new g_2<>(started, listener);
        return new f_2<>(observed, listener);
    }
}
