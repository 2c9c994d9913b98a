/*
 * Turns a stream of errors into a stream of retry signals by sending each error through a
 * RetryHandler. Mode 0 works on a Flowable and any other mode on an Observable; the matching mode
 * is passed on so the handler returns the same stream type. Each call to apply creates its own
 * attempt counter, shared by every error of that stream, so the attempt limit covers the whole
 * stream, not a single error.
 */
package app.rx;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;

import org.slf4j.Logger;


public final class RetryFunction implements Function {

    // 0: flowable source, otherwise: observable source
    public final int mode;
    public final Predicate predicate;
    public final org.slf4j.Logger logger;
    public final String tag;
    public final int maxAttempts;
    public final Backoffs.Backoff backoff;

    public RetryFunction(Predicate predicate, Logger logger, String tag, int maxAttempts, Backoffs.Backoff backoff, int mode) {
        this.mode = mode;
        this.predicate = predicate;
        this.logger = logger;
        this.tag = tag;
        this.maxAttempts = maxAttempts;
        this.backoff = backoff;
    }

    @Override
    public Object apply(Object o) {
        switch (mode) {
            case 0: {
                // Items must be Throwables, since RetryHandler casts each one.
                Flowable observable = (Flowable) o;

                AtomicInteger attemptCounter = new AtomicInteger(0);

                RetryHandler errorFunction = new RetryHandler(
                    predicate,
                    logger,
                    tag,
                    attemptCounter,
                    maxAttempts,
                    backoff,
                    0);

                int prefetch = Flowable.bufferSize();
                // Errors are not delayed. Both the concurrency limit and the inner buffer use the
                // default buffer size.
                return observable.flatMap(errorFunction, false, prefetch, prefetch);
            }
            default: {
                Observable observable = (Observable) o;

                AtomicInteger attemptCounter = new AtomicInteger(0);

                return observable.flatMap(new RetryHandler(
                    predicate,
                    logger,
                    tag,
                    attemptCounter,
                    maxAttempts,
                    backoff,
                    1));
            }
        }
    }
}
