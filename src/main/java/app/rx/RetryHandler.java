package app.rx;

import by.rennelor.archive.AutodetectException;
import by.rennelor.iptv4atv.tvinput.tvcontract.epg.EpgStreamHelper$NotEpgException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import mh.h_2;
import mh.u_2;

import org.slf4j.Logger;

import util.ArrayUtils;

/**
 * Decides for one error whether to give up or to retry after a backoff delay.
 */
public final class RetryHandler implements qh.j_2 {

    // 0: flowable result, otherwise: observable result
    public final int mode;
    public final qh.l_2 predicate;
    public final org.slf4j.Logger logger;
    public final String tag;
    public final AtomicInteger attemptCounter;
    public final int maxAttempts;
    public final Backoffs.Backoff backoff;

    public RetryHandler(
        qh.l_2 predicate,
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
    public Object apply(Object o) throws AutodetectException, EpgStreamHelper$NotEpgException, IOException,
            NoSuchAlgorithmException {

        switch (mode) {
            case 0: {
                Throwable error = (Throwable) o;

                // A null predicate allows retrying every error. A rejection consumes no attempt
                // because it is checked before the increment.
                if (predicate != null && !predicate.test(error)) {
                    logger.warn("No retries [{}]. Rejected by predicate.", tag);
                    return h_2.k(error);
                }

                // Attempts are 1-based and shared across errors of one call, as Backoff requires.
                // With maxAttempts 5, the sixth error gives up.
                final int attempt = attemptCounter.incrementAndGet();
                if (attempt > maxAttempts) {
                    logger.warn("No more retries ({}) for [{}]", maxAttempts, tag);
                    return h_2.k(error);
                }

                // The delay is in milliseconds, matching the unit passed with it below. Exceptions
                // from the backoff propagate out of apply.
                final long delayInterval = backoff.apply(attempt);
                logger.warn("Delay [{}] retry attempt ({} out of {}) by {}. Error: {}",
                    tag,
                    attempt,
                    maxAttempts,
                    ArrayUtils.formatDuration(delayInterval, false),
                    error.getMessage());

                return h_2.z(delayInterval, TimeUnit.MILLISECONDS, mi.a_2.c);
            }
            default: {
                Throwable error = (Throwable) o;

                // Same rules as mode 0: rejection first, then the attempt count, then the delay.
                if (predicate != null && !predicate.test(error)) {
                    logger.warn("No retries [{}]. Rejected by predicate.", tag);
                    return u_2.o(error);
                }

                final int attempt = attemptCounter.incrementAndGet();
                if (attempt > maxAttempts) {
                    logger.warn("No more retries ({}) for [{}]", maxAttempts, tag);
                    return u_2.o(error);
                }

                final long delayInterval = backoff.apply(attempt);
                logger.warn("Delay [{}] attempt ({} out of {}) by {}. Error: {}",
                    tag,
                    attempt,
                    maxAttempts,
                    ArrayUtils.formatDuration(delayInterval, false),
                    error.getMessage());

                return u_2.M(delayInterval, TimeUnit.MILLISECONDS, mi.a_2.c);
            }
        }
    }
}
