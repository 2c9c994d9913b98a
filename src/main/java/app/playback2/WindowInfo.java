/*
 * Immutable window description (start time, duration and dynamic, live and seekable flags) read
 * through the PlaybackStatus getters under other names: getPositionMs returns duration, isPlaying
 * isDynamic, isBuffering isLive, isLoadingMedia isSeekable and getBufferedDurationMs startTime.
 * equals compares any PlaybackStatus through that mapping, and hashCode covers all five fields.
 */
package app.playback2;

public final class WindowInfo extends PlaybackStatus {
    public final boolean isDynamic;
    public final boolean isLive;
    public final boolean isSeekable;
    public final long startTime;
    public final long duration;

    /**
     * The constructor takes the two longs first (start time, then duration) and then the three
     * flags, unlike the field order.
     */
    public WindowInfo(long startTime, long duration, boolean isDynamic, boolean isLive, boolean isSeekable) {
        this.isDynamic = isDynamic;
        this.isLive = isLive;
        this.isSeekable = isSeekable;
        this.startTime = startTime;
        this.duration = duration;
    }


    @Override
    public long getPositionMs() {
        return duration;
    }

    @Override
    public boolean isPlaying() {
        return isDynamic;
    }

    @Override
    public boolean isBuffering() {
        return isLive;
    }

    @Override
    public boolean isLoadingMedia() {
        return isSeekable;
    }

    @Override
    public long getBufferedDurationMs() {
        return startTime;
    }

    @Override
    public boolean equals(Object o) {
        // Assume two WindowInfos equal if same reference.
        if (o == this) return true;
        if (o instanceof PlaybackStatus) {
            PlaybackStatus that = (PlaybackStatus) o;
            return isDynamic == that.isPlaying()
                    && isLive == that.isBuffering()
                    && isSeekable == that.isLoadingMedia()
                    && startTime == that.getBufferedDurationMs()
                    && duration == that.getPositionMs();
        } else
            return false;
    }

    @Override
    public int hashCode() {
        int h = 1000003;
        // Booleans enter the hash as 1231 for true and 1237 for false, the values Boolean.hashCode
        // uses; the longs are folded to 32 bits by XORing their halves.
        h ^= (isDynamic ? 1231 : 1237);
        h *= 1000003;
        h ^= (isLive ? 1231 : 1237);
        h *= 1000003;
        h ^= (isSeekable ? 1231 : 1237);
        h *= 1000003;
        h ^= (startTime >>> 32) ^ startTime;
        h *= 1000003;
        h ^= (duration >>> 32) ^ duration;
        return h;
    }

    @Override
    public String toString() {
        return "WindowInfo{isDynamic=" + isDynamic + ", " +
                "isLive=" + isLive + ", " +
                "isSeekable=" + isSeekable + ", " +
                "startTime=" + startTime + ", " +
                "duration=" + duration +
                "}";
    }
}
