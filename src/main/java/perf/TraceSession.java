package perf;

/**
 * A trace for try-with-resources: close() stops it.
 */
public final class TraceSession implements AutoCloseable {

    public final PerfTracer.PerfTrace trace;
    /** The same trace, under the name the batch actions read. */
    public final PerfTracer.PerfTrace perfTrace;

    public TraceSession(PerfTracer.PerfTrace trace) {
        this.trace = trace;
        this.perfTrace = trace;
    }

    /**
     * The session's trace is created but not started.
     */
    public static TraceSession create(PerfTracer tracer, int nameId) {
        return new TraceSession(tracer.newTrace(nameId));
    }

    /**
     * The session's trace is started before it is returned.
     */
    public static TraceSession start(PerfTracer tracer, int nameId) {
        TraceSession session = create(tracer, nameId);
        session.trace.start();
        return session;
    }

    @Override
    public void close() {
        trace.stop();
    }
}
