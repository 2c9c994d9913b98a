/*
 * Backoff whose delay comes from ExponentialBackoff with jitter fixed at 0.5, then capped at
 * maxInterval.
 */
package app.rx;

public final class CappedBackoff implements Backoffs.Backoff {

    public final long initialInterval;
    public final double multiplier;
    public final double randomizationFactor;
    public final long maxInterval;

    public CappedBackoff(
        long initialInterval,
        double multiplier,
        long maxInterval
    ) {
        this.initialInterval = initialInterval;
        this.multiplier = multiplier;
        this.randomizationFactor = 0.5d;
        this.maxInterval = maxInterval;
    }

    @Override
    public long apply(int attempt) {

        Backoffs.checkAttempt(attempt);
        // A new ExponentialBackoff is built and validated on every call, so an initialInterval or
        // multiplier that is out of range throws from apply, not from the constructor.
        ExponentialBackoff backoff = Backoffs.exponentialBackoff(initialInterval, multiplier, randomizationFactor);

        long workInterval = backoff.apply(attempt);

        return Math.min(workInterval, maxInterval);
    }
}
