/*
 * Decides, for one error, whether to retry. It returns an error stream to stop, or a one-shot
 * timer that fires after the backoff delay to retry. The predicate is checked first. Then the
 * shared attempt counter is incremented and compared with maxAttempts, and finally the backoff
 * gives the delay in milliseconds. Mode 0 builds Flowable results and any other mode builds
 * Observable results; otherwise the two branches do the same work.
 */
package app.rx;

import by.rennelor.archive.AutodetectException;
import by.rennelor.iptv4atv.tvinput.tvcontract.epg.EpgStreamHelper$NotEpgException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.slf4j.Logger;

import app.playback.TimeFormat;

public final class RetryHandler implements Function {

    // 0: flowable result, otherwise: observable result
    public final int mode;
    public final Predicate predicate;
    public final org.slf4j.Logger logger;
    public final String tag;
    /**
     * Shared by every error of the same stream. RetryFunction creates it new for each stream and
     * never resets it.
     */
    public final AtomicInteger attemptCounter;
    public final int maxAttempts;
    public final Backoffs.Backoff backoff;

    public RetryHandler(
        Predicate predicate,
        Logger logger,
        String tag,
        AtomicInteger attemptCounter,
        int maxAttempts,
        Backoffs.Backoff backoff,
        int mode
    ) {
        this.mode = mode;
        this.predicate = predicate;
        this.logger = logger;
        this.tag = tag;
        this.attemptCounter = attemptCounter;
        this.maxAttempts = maxAttempts;
        this.backoff = backoff;
    }

    @Override
    public Object apply(Object o) throws Throwable {


        switch (mode) {
            case 0: {
                Throwable error = (Throwable) o;

                // A null predicate retries every error. Rejection happens before the counter
                // moves, so a rejected error uses up no attempt.
                if (predicate != null && !predicate.test(error)) {
                    logger.warn("No retries [{}]. Rejected by predicate.", tag);
                    return Flowable.error(error);
                }

                final int attempt = attemptCounter.incrementAndGet();
                // With maxAttempts 5, errors one to five are retried and the sixth is passed on as
                // an error.
                if (attempt > maxAttempts) {
                    logger.warn("No more retries ({}) for [{}]", maxAttempts, tag);
                    return Flowable.error(error);
                }

                // The attempt passed in is at least 1, as Backoffs.checkAttempt requires.
                final long delayInterval = backoff.apply(attempt);
                logger.warn("Delay [{}] retry attempt ({} out of {}) by {}. Error: {}",
                    tag,
                    attempt,
                    maxAttempts,
                    TimeFormat.formatSeconds(delayInterval, false),
                    error.getMessage());

                // The timer runs on the io scheduler and emits one value when the delay ends.
                return Flowable.timer(delayInterval, TimeUnit.MILLISECONDS, Schedulers.io());
            }
            default: {
                Throwable error = (Throwable) o;

                // Same rules as the Flowable branch; only the stream type differs.
                if (predicate != null && !predicate.test(error)) {
                    logger.warn("No retries [{}]. Rejected by predicate.", tag);
                    return Observable.error(error);
                }

                final int attempt = attemptCounter.incrementAndGet();
                if (attempt > maxAttempts) {
                    logger.warn("No more retries ({}) for [{}]", maxAttempts, tag);
                    return Observable.error(error);
                }

                final long delayInterval = backoff.apply(attempt);
                logger.warn("Delay [{}] attempt ({} out of {}) by {}. Error: {}",
                    tag,
                    attempt,
                    maxAttempts,
                    TimeFormat.formatSeconds(delayInterval, false),
                    error.getMessage());

                return Observable.timer(delayInterval, TimeUnit.MILLISECONDS, Schedulers.io());
            }
        }
    }
}
