/*
 * Counts errors and turns each one into a retry signal that carries its attempt number. In mode 0
 * it receives a Flowable of errors, ends it early through takeWhile with a TestPredicate built
 * from the given predicate, and flatMaps the rest through a second instance in mode 1 that shares
 * a new counter. In mode 1 it handles one error: past maxAttempts it returns the error as a
 * Flowable, otherwise a single item holding the attempt number.
 */
package app.rx;

import app.epg.pipeline.TestPredicate;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;

import org.slf4j.Logger;


public final class RetryWhenFunction
    implements Function {

    // 0: wraps the error flowable, otherwise: handles a single error
    public final int mode;
    // predicate in mode 0, error counter otherwise
    public final Object predicate;
    public final int maxAttempts;
    public final org.slf4j.Logger logger;
    public final String tag;

    public RetryWhenFunction(
        Object predicate,
        int maxAttempts,
        org.slf4j.Logger logger,
        String tag,
        int mode
    ) {
        this.mode = mode;
        this.predicate = predicate;
        this.maxAttempts = maxAttempts;
        this.logger = logger;
        this.tag = tag;
    }

    @Override
    public Object apply(Object o) {
        switch (mode) {
            case 0: {
                Predicate errorPredicate = (Predicate) predicate;
                Flowable observable = (Flowable) o;

                // A new counter for each wrapped stream, so the limit covers all of that stream's
                // errors.
                AtomicInteger errorCounter = new AtomicInteger(0);
                TestPredicate filter = new TestPredicate(errorPredicate, 1);
                // takeWhile completes the stream at the first error the filter refuses, so that
                // error is not passed on.
                Flowable filtered = observable.takeWhile(filter);
                RetryWhenFunction errorFunction = new RetryWhenFunction(
                    errorCounter,
                    maxAttempts,
                    logger,
                    tag,
                    1
                );
                int prefetch = Flowable.bufferSize();
                return filtered.flatMap(errorFunction, false, prefetch, prefetch);
            }
            default: {
                AtomicInteger errorCounter = (AtomicInteger) predicate;
                Throwable error = (Throwable) o;

                // With maxAttempts 3, errors one to three emit 1, 2 and 3, and the fourth becomes
                // an error.
                int attempt = errorCounter.incrementAndGet();
                if (attempt > maxAttempts) {
                    logger.warn("No more retries ({}) for [{}]", maxAttempts, tag);
                    return Flowable.error(error);
                }

                logger.warn("Retry [{}] attempt: {} (out of {}). Error: {}", tag, attempt, maxAttempts,
                    error.getMessage());
                return Flowable.just(attempt);
            }
        }
    }
}
