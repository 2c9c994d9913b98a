package app.tracing;

import android.content.Context;

import com.google.firebase.perf.FirebasePerformance;

import perf.PerfTracer;

/**
 * A started performance trace for a try-with-resources block; closing it stops the trace, also
 * when the block throws.
 */
public final class PerfTrace implements AutoCloseable {

    public final PerfTracer.PerfTrace trace;

    public PerfTrace(PerfTracer.PerfTrace trace) {
        this.trace = trace;
    }

    /**
     * Creates the trace named by the string resource nameId and starts it.
     */
    public static PerfTrace start(Context context, int nameId) {
        PerfTracer.PerfTrace trace = new PerfTracer(context, FirebasePerformance.getInstance()).newTrace(nameId);
        trace.start();
        return new PerfTrace(trace);
    }

    @Override
    public void close() {
        trace.stop();
    }
}
