package perfmon;

import analytics.Analytics;
import perf.PerfTracer;

/**
 * The app's performance tracer, for classes that build their traces outside the DI graph.
 */
public final class Perf {

    private Perf() {
    }

    public static PerfTracer get() {
        return Analytics.perfTracer();
    }
}
