/*
 * Computes a randomized exponential delay. initialInterval is multiplied by multiplier once for
 * each attempt after the first, and the result is spread evenly by plus or minus
 * randomizationFactor of its value.
 */
package app.rx;

public final class ExponentialBackoff implements Backoffs.Backoff {
    public final long initialInterval;
    public final double multiplier;
    public final double randomizationFactor;

    public ExponentialBackoff(
        long initialInterval,
        double multiplier,
        double randomizationFactor
    ) {
        this.initialInterval = initialInterval;
        this.multiplier = multiplier;
        this.randomizationFactor = randomizationFactor;
    }

    @Override
    public long apply(int attempt) {
        Backoffs.checkAttempt(attempt);
        long interval = initialInterval;
        Backoffs.checkInterval(interval);
        Backoffs.checkAttempt(attempt);

        // the interval is truncated to whole milliseconds on every step
        for (int i = 1; i < attempt; i++) {
            interval = (long) (interval * multiplier);
        }

        // Example: initialInterval 1000, multiplier 2.0, factor 0.5, attempt 3 gives 4000, so
        // delta is 2000 and the result falls in 2000..6000. The +1 lets the cast, which truncates,
        // reach the top value.
        double delta = randomizationFactor * interval;
        double minInterval = interval - delta;
        double maxInterval = interval + delta;

        return (long) (minInterval + (Math.random() * (maxInterval - minInterval + 1)));
    }
}
