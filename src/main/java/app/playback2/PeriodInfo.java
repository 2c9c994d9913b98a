/*
 * Immutable duration and position-in-window pair behind the Period getters, equal to any Period
 * whose getters return the same two values, with a hash over both fields.
 */
package app.playback2;

public final class PeriodInfo extends Period {
    public final long duration;
    public final long positionInWindow;

    public PeriodInfo(long duration, long positionInWindow) {
        this.duration = duration;
        this.positionInWindow = positionInWindow;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getPositionInWindow() {
        return positionInWindow;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o instanceof Period) {
            Period that = (Period) o;
            return duration == that.getDuration()
                    && positionInWindow == that.getPositionInWindow();
        } else
            return false;
    }

    @Override
    public int hashCode() {
        int h = 1000003;
        // Each long is folded to 32 bits by XORing its high and low halves; for DEFAULT_PERIOD's
        // duration, 0x8000000000000001, the folded value is 0x80000001.
        h ^= (duration >>> 32) ^ duration;
        h *= 1000003;
        h ^= (positionInWindow >>> 32) ^ positionInWindow;
        return h;
    }

    @Override
    public String toString() {
        return "PeriodInfo{duration=" + duration + ", " +
                "positionInWindow=" + positionInWindow +
                "}";
    }
}
