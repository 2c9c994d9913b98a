package app.catchup2;

import checks.Assertions;

public final class CatchupTimeRange {

    public final long start;
    public final long duration;
    public final long now;
    public final long elapsed;

    /**
     * Creates {@link CatchupTimeRange} object based on provided parameters.
     *
     * @param startWallClockMs start time in millis since epoch.
     * @param durationMs       duration in millis.
     *                         Special case: {@code -1} indicates no definite duration.
     */
    public CatchupTimeRange(long startWallClockMs, long durationMs) {
        // -1 means open-ended; zero and other negatives are rejected. Example: (t, 0) throws, (t,
        // -1) is accepted.
        Assertions.checkArgument(durationMs == -1L || durationMs > 0L,
                "Invalid duration: %d", durationMs);

        start = startWallClockMs;
        duration = durationMs;

        // now is captured once, so every placeholder in one evaluation sees the same instant;
        // elapsed is negative for a future start.
        now = System.currentTimeMillis();
        elapsed = now - startWallClockMs;
    }
}
