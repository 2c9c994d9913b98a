package rxtraces;

import io.reactivex.rxjava3.core.SingleTransformer;
import io.reactivex.rxjava3.functions.Consumer;

import perf.PerfTracer;

/**
 * Wraps a Single in a performance trace: the trace starts on subscribe and stops when the Single
 * succeeds or fails.
 */
public final class TraceTransformers {

    private TraceTransformers() {
    }

    /**
     * onSuccess, when not null, sees the value before the trace stops, e.g. to put a metric on it.
     */
    public static <T> SingleTransformer<T, T> traced(PerfTracer.PerfTrace trace, Consumer<? super T> onSuccess) {
        return upstream -> upstream
                .doOnSubscribe(d -> trace.start())
                .doOnSuccess(value -> {
                    if (onSuccess != null) {
                        onSuccess.accept(value);
                    }
                    trace.stop();
                })
                .doOnError(e -> trace.stop());
    }
}
