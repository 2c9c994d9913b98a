package app.tracing;

import analytics.Analytics;
import app.appcheck.DispatchAdapter;
import perf.PerfTracer.PerfTrace;

import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.rxjava3.core.Notification;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.BiConsumer;
import io.reactivex.rxjava3.functions.Consumer;

public final class Traces {


    /**
     * Each call creates a new trace, which TraceCompletableObserver stops on completion or error.
     */
    public static TraceTransformer tracedCompletable(int id,
      TraceErrorCallback listener) {
        PerfTrace trace = Analytics.perfTracer().newTrace(id);
        return new TraceTransformer(
          trace,
          new TraceCompletableObserver(trace, listener));
    }

    /**
     * Create a trace and wrap it such that it is stopped only by its {@link TraceSingleObserver}.
     * <p>
     * <b>Otherwise the TRACE WILL NEVER BE STOPPED EXPLICITLY</b>.
     *
     * @param id       resource id of the trace name
     * @param listener optional listener for results and errors
     * @param <T>      the type of the observed result
     */
    public static <T> DispatchAdapter tracedSingle(int id,
      TraceResultCallback<T> listener) {
        return wrapSingle(Analytics.perfTracer().newTrace(id), listener);
    }

    /**
     * Wrap passed {@link PerfTrace} such that it is stopped only
     * by its {@link TraceSingleObserver}.
     * <p>
     * <b>Otherwise passed TRACE WILL NEVER BE STOPPED EXPLICITLY</b>.
     *
     * @param listener optional listener for results and errors
     * @param <T>      the type of the observed result
     */
    public static <T> DispatchAdapter wrapSingle(PerfTrace passedTrace,
      TraceResultCallback<T> listener) {
        return new DispatchAdapter(0, passedTrace,
          new TraceSingleObserver<>(passedTrace, listener));
    }

    /**
     * Short form of {@link #tracedCompletable} for a completable's compose.
     */
    public static TraceTransformer trace(int id, TraceErrorCallback listener) {
        return tracedCompletable(id, listener);
    }

    /**
     * Short form of {@link #tracedSingle} for a single's compose.
     */
    public static <T> DispatchAdapter trace(int id, TraceResultCallback<T> listener) {
        return tracedSingle(id, listener);
    }

    /**
     * Short form of {@link #wrapSingle}.
     */
    public static <T> DispatchAdapter wrap(PerfTrace passedTrace, TraceResultCallback<T> listener) {
        return wrapSingle(passedTrace, listener);
    }

    /**
     * Both result and error are null when the source completes without a value.
     */
    public interface TraceResultCallback<T> {
        void onResult(PerfTrace trace, T result, Throwable error);
    }

    public interface TraceErrorCallback {
        void onError(PerfTrace trace, Throwable error);
    }

    public static final class TraceSingleObserver<T> implements Action, Consumer, BiConsumer {

        public final PerfTrace trace;
        public final Traces.TraceResultCallback<T> listener;
        /**
         * Guards against several terminal paths firing, so the listener is called and the trace
         * stopped at most once.
         */
        public final AtomicBoolean done = new AtomicBoolean(false);

        public TraceSingleObserver(PerfTrace trace,
          Traces.TraceResultCallback<T> listener) {
            this.trace = trace;
            this.listener = listener;
        }

        // Complete emitter.
        @Override
        public final void run() {
            if (done.compareAndSet(false, true)) {
                if (listener != null) {
                    // Completion without a value reports a null result and a null error.
                    listener.onResult(trace, null, null);
                }
                trace.stop();
            }
        }

        // Observe result or error.
        @SuppressWarnings("unchecked")
        @Override
        public final void accept(Object o, Object o2) {
            Throwable error = (Throwable) o2;
            if (done.compareAndSet(false, true)) {
                if (listener != null) {
                    listener.onResult(trace, (T) o, error);
                }
                trace.stop();
            }
        }

        // Trace observe results or errors.
        @SuppressWarnings("unchecked")
        @Override
        public final void accept(Object o) {
            Notification notification = (Notification) o;
            if (done.compareAndSet(false, true)) {
                Object value = notification.getValue();
                Throwable error = null;
                // An error notification carries its error and yields a null result; a completion
                // gives a null result and a null error.
                Object result = value;
                if (notification.isOnError()) {
                    error = notification.getError();
                }

                if (listener != null) {
                    listener.onResult(trace, (T) result, error);
                }
                trace.stop();
            }
        }
    }

    public static final class TraceCompletableObserver implements Action, Consumer {

        public final PerfTrace trace;
        public final TraceErrorCallback listener;
        /**
         * Ensures a single listener call and a single trace stop across run() and accept().
         */
        public final AtomicBoolean done = new AtomicBoolean(false);

        public TraceCompletableObserver(PerfTrace trace, TraceErrorCallback listener) {
            this.trace = trace;
            this.listener = listener;
        }

        // Complete emitter.
        @Override
        public final void run() {
            if (done.compareAndSet(false, true)) {
                if (listener != null) {
                    // Successful completion calls onError with a null error, so listeners must
                    // treat null as success.
                    listener.onError(trace, null);
                }
                trace.stop();
            }
        }

        // Observe errors
        @Override
        public final void accept(Object throwable) {
            Throwable error = (Throwable) throwable;
            if (done.compareAndSet(false, true)) {
                if (listener != null) {
                    listener.onError(trace, error);
                }
                trace.stop();
            }
        }
    }
}
