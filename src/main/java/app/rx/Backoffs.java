/*
 * Static helpers for retry delays: argument checks, a validated factory for ExponentialBackoff,
 * and a factory for a RetryFunction over a Flowable error stream. The Backoff interface maps an
 * attempt number to a delay. RetryHandler reads that delay as milliseconds and passes attempts
 * counted from 1, which matches checkAttempt. The remaining methods are aliases over the two
 * checks and the factory.
 */
package app.rx;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

import io.reactivex.rxjava3.functions.Predicate;

public final class Backoffs {

    public static final int DEFAULT_ATTEMPT;

    static {
        DEFAULT_ATTEMPT = 0;
        TimeUnit.SECONDS.toDays(1L);
    }

    public interface Backoff {
        long apply(int attempt);
    }

    /**
     * Attempts count from 1, so 0 and negative values are rejected.
     */
    public static void checkAttempt(int attempt) {
        if (attempt < 1) {
            throw new IllegalArgumentException("Illegal attempt: " + attempt);
        }
    }

    public static void checkInterval(long interval) {
        if (interval < 1) {
            throw new IllegalArgumentException("Illegal interval: " + interval);
        }
    }

    /**
     * Checks run before construction: initialInterval must be at least 1 and multiplier at least
     * 1.0, so delays never shrink. randomizationFactor must lie in [0, 1), so for a positive
     * interval the low end of the jitter range stays above 0.
     */
    public static ExponentialBackoff exponentialBackoff(long initialInterval, double multiplier, double randomizationFactor) {

        checkInterval(initialInterval);

        //noinspection ConstantConditions
        if (multiplier < 1.0) {
            throw new IllegalArgumentException("Illegal multiplier: " + multiplier);
        }
        //noinspection ConstantConditions
        if ((randomizationFactor < 0.0) || (randomizationFactor >= 1.0)) {
            throw new IllegalArgumentException("Illegal randomizationFactor: " + randomizationFactor);
        }

        return new ExponentialBackoff(
            initialInterval,
            multiplier,
            randomizationFactor
        );
    }

    public static RetryFunction retryFunction(Predicate predicate, Backoff backoff, Logger logger, String tag) {

        // The retry limit is fixed at 5. Mode 0 makes the returned function expect a Flowable.
        int maxAttempts = 5;
        checkAttempt(maxAttempts);

        return new RetryFunction(predicate, logger, tag, maxAttempts, backoff, 0);
    }

    /**
     * Same as exponentialBackoff.
     */
    public static ExponentialBackoff exponential(long initialInterval, double multiplier, double randomizationFactor) {
        return exponentialBackoff(initialInterval, multiplier, randomizationFactor);
    }

    /**
     * A delay, like an interval, must be at least 1.
     */
    public static void checkDelay(long delay) {
        checkInterval(delay);
    }

    /**
     * Same as checkDelay.
     */
    public static void validateDelay(long delay) {
        checkInterval(delay);
    }

    /**
     * A retry count, like an attempt, must be at least 1.
     */
    public static void checkRetries(int retries) {
        checkAttempt(retries);
    }
}
