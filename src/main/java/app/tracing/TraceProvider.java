/*
 * Holds one PerfTracer built from the default FirebaseApp and Firebase Performance, and opens a
 * TraceSession per trace id.
 */
package app.tracing;

import com.google.firebase.FirebaseApp;
import com.google.firebase.perf.FirebasePerformance;
import perf.PerfTracer;
import perf.TraceSession;

public final class TraceProvider {

    /**
     * Built at class load, so the default FirebaseApp must already be initialized.
     */
    public final static TraceProvider INSTANCE = new TraceProvider();

    public final PerfTracer traceFactory;

    public TraceProvider() {
        traceFactory = new PerfTracer(FirebaseApp.getInstance().getApplicationContext(), FirebasePerformance.getInstance());
    }

    public TraceSession traceFor(int id) {
        return TraceSession.create(traceFactory, id);
    }
}
