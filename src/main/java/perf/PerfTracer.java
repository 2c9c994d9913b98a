package perf;

import android.content.Context;
import android.os.SystemClock;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

/**
 * Creates Firebase Performance traces whose names, metric names and attribute names are string
 * resources.
 */
public final class PerfTracer {

    /**
     * A trace of no Firebase trace: it records nothing, and only stands in a trace holder that is
     * never started (SyncStarter.SourceHolder's static one).
     */
    public static final PerfTrace NONE = new PerfTrace(null, null);

    public final Context context;
    public final FirebasePerformance performance;

    public PerfTracer(Context context, FirebasePerformance performance) {
        this.context = context;
        this.performance = performance;
    }

    /**
     * The trace is created but not started.
     */
    public PerfTrace newTrace(int nameId) {
        return new PerfTrace(context, performance.newTrace(context.getString(nameId)));
    }

    /**
     * Same as {@link #newTrace(int)}: the trace is created but not started.
     */
    public PerfTrace startTrace(int nameId) {
        return newTrace(nameId);
    }

    public static final class PerfTrace {

        public final Context context;
        public final Trace trace;

        public PerfTrace(Context context, Trace trace) {
            this.context = context;
            this.trace = trace;
        }

        public void start() {
            trace.start();
        }

        public void stop() {
            trace.stop();
        }

        public void putMetric(int nameId, long value) {
            trace.putMetric(context.getString(nameId), value);
        }

        public void incrementMetric(int nameId, long incrementBy) {
            trace.incrementMetric(context.getString(nameId), incrementBy);
        }

        /** Same as {@link #putMetric(int, long)}. */
        public void put(int nameId, long value) {
            putMetric(nameId, value);
        }

        /** Adds a count to the metric, like {@link #incrementMetric(int, long)}. */
        public void addCounter(int nameId, long count) {
            incrementMetric(nameId, count);
        }

        /** Records a measured value, e.g. a duration, as the metric. */
        public void record(int nameId, long value) {
            putMetric(nameId, value);
        }

        /** Adds value to the metric, e.g. the milliseconds of one more timed stretch. */
        public void addToMetric(int nameId, long value) {
            incrementMetric(nameId, value);
        }

        /** Adds one to the metric. */
        public void incrementMetric(int nameId) {
            incrementMetric(nameId, 1L);
        }

        /** The metric's current value, 0 when it was never set. */
        public long getMetric(int nameId) {
            return trace.getLongMetric(context.getString(nameId));
        }

        /** Same as getMetric, for counters that are only incremented. */
        public long getCounter(int nameId) {
            return getMetric(nameId);
        }

        public void putAttribute(int nameId, String value) {
            trace.putAttribute(context.getString(nameId), value);
        }

        /** Adds one to the metric whose name is already resolved (e.g. a formatted string resource). */
        public void incrementMetric(String metricName) {
            trace.incrementMetric(metricName, 1L);
        }

        /** Counts one memory trim under the metric named for its level (trim prefix and level). */
        public void recordTrimLevel(String metricName) {
            trace.incrementMetric(metricName, 1L);
        }

        /**
         * Milliseconds on the monotonic clock, for durations put as metrics.
         */
        public long now() {
            return SystemClock.elapsedRealtime();
        }
    }
}
