/*
 * Immutable summary of a stopped TV session: its duration in milliseconds and six int counters for
 * tuning, watching, buffering, load retries, errors and recovers. It compares with any
 * TvSessionState through the getters and hashes all seven values in the same order it compares
 * them.
 */
package app.events;

public final class TvSessionStopped extends TvSessionState {

    /**
     * The seven arguments are stored in the order given: duration, then tuned, watched, buffering,
     * loadRetries, errors and recovers.
     */
    public TvSessionStopped(
            long durationMs,
            int tuned,
            int watched,
            int buffering,
            int loadRetries,
            int errors,
            int recovers) {
        this.durationMs = durationMs;
        this.tuned = tuned;
        this.watched = watched;
        this.buffering = buffering;
        this.loadRetries = loadRetries;
        this.errors = errors;
        this.recovers = recovers;
    }

    @Override
    public final int getBuffering() {
        return buffering;
    }

    @Override
    public final long getDurationMs() {
        return durationMs;
    }

    @Override
    public final int getErrors() {
        return errors;
    }

    @Override
    public final int getLoadRetries() {
        return loadRetries;
    }

    @Override
    public final int getRecovers() {
        return recovers;
    }

    @Override
    public final int getTuned() {
        return tuned;
    }

    @Override
    public final int getWatched() {
        return watched;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        // Matches any TvSessionState. All seven values must be equal.
        if (other instanceof TvSessionState) {
            TvSessionState that = (TvSessionState) other;
            long thatDurationMs = that.getDurationMs();
            // The && chain returns false at the first unequal value, so when durations differ, the
            // six counter getters are never called.
            return durationMs == thatDurationMs
                && tuned == that.getTuned()
                && watched == that.getWatched()
                && buffering == that.getBuffering()
                && loadRetries == that.getLoadRetries()
                && errors == that.getErrors()
                && recovers == that.getRecovers();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h = 1000003;
        // The long duration is folded into an int before mixing, by xoring its high 32 bits into
        // the low ones, as Long.hashCode does.
        h ^= (int) ((durationMs >>> 32) ^ durationMs);
        // Between fields, h is multiplied by 1000003, so each counter's contribution depends on
        // its position in the sequence.
        h *= 1000003;
        h ^= tuned;
        h *= 1000003;
        h ^= watched;
        h *= 1000003;
        h ^= buffering;
        h *= 1000003;
        h ^= loadRetries;
        h *= 1000003;
        h ^= errors;
        h *= 1000003;
        h ^= recovers;
        return h;
    }

    @Override
    public final String toString() {
        return "TvSessionStopped{"
            + "durationMs=" + durationMs + ", "
            + "tuned=" + tuned + ", "
            + "watched=" + watched + ", "
            + "buffering=" + buffering + ", "
            + "loadRetries=" + loadRetries + ", "
            + "errors=" + errors + ", "
            + "recovers=" + recovers
            + "}";
    }

    public final long durationMs;
    public final int tuned;
    public final int watched;
    public final int buffering;
    public final int loadRetries;
    public final int errors;
    public final int recovers;
}
