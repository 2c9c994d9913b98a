/*
 * Immutable snapshot of four playback timings that Mapper builds from the media source, read
 * through the PlaybackTimes getters. The getters do not share the field names: getEndTimeMs
 * returns currentPosition, getStartTimeMs returns bufferedPosition and getBufferedPositionMs
 * returns totalBufferedDuration. equals compares through that same mapping, so any PlaybackTimes
 * with matching getter values is equal.
 */
package app.playback2;

public final class PlayerPosition extends PlaybackTimes {

    public final long currentPosition;
    public final long bufferedPosition;
    public final long totalBufferedDuration;
    public final long duration;

    /**
     * Argument order is current position, buffered position, total buffered duration, duration, as
     * Mapper passes them.
     */
    public PlayerPosition(long currentPosition, long bufferedPosition, long totalBufferedDuration, long duration) {
        this.currentPosition = currentPosition;
        this.bufferedPosition = bufferedPosition;
        this.totalBufferedDuration = totalBufferedDuration;
        this.duration = duration;
    }

    @Override
    public long getStartTimeMs() {
        return bufferedPosition;
    }

    @Override
    public long getEndTimeMs() {
        return currentPosition;
    }

    @Override
    public long getDurationMs() {
        return duration;
    }

    @Override
    public long getBufferedPositionMs() {
        return totalBufferedDuration;
    }

    @Override
    public boolean equals(Object o) {
        // Assume true if same reference.
        if (o == this) return true;
        if (o instanceof PlaybackTimes) {
            PlaybackTimes that = (PlaybackTimes) o;
            return currentPosition == that.getEndTimeMs()
                    && bufferedPosition == that.getStartTimeMs()
                    && totalBufferedDuration == that.getBufferedPositionMs()
                    && duration == that.getDurationMs();
        } else
            return false;
    }

    @Override
    public int hashCode() {
        // Fields are mixed in declaration order, each long folded to 32 bits by XORing its halves,
        // with multiply-by-1000003 steps between them that may overflow.
        int h = 1000003;
        h ^= (currentPosition >>> 32) ^ currentPosition;
        h *= 1000003;
        h ^= (bufferedPosition >>> 32) ^ bufferedPosition;
        h *= 1000003;
        h ^= (totalBufferedDuration >>> 32) ^ totalBufferedDuration;
        h *= 1000003;
        h ^= (duration >>> 32) ^ duration;
        return h;
    }

    @Override
    public String toString() {
        return "PlayerPos{currentPosition=" + currentPosition + ", " +
                "bufferedPosition=" + bufferedPosition + ", " +
                "totalBufferedDuration=" + totalBufferedDuration + ", " +
                "duration=" + duration +
                "}";
    }
}
