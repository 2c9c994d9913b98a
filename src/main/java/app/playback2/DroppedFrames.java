/*
 * Immutable count of dropped frames over an elapsed time in milliseconds, read through the
 * DroppedFramesBase getters. equals compares against any DroppedFramesBase through its getters,
 * and hashCode mixes both fields in the same order.
 */
package app.playback2;

public final class DroppedFrames extends DroppedFramesBase {
    public final int frames;
    public final long elapsedMs;

    public DroppedFrames(int frames, long elapsedMs) {
        this.frames = frames;
        this.elapsedMs = elapsedMs;
    }

    @Override
    public long getElapsedMs() {
        return elapsedMs;
    }

    @Override
    public int getFrames() {
        return frames;
    }

    @Override
    public boolean equals(Object o) {
        // Assume two DroppedFrames equal if same reference.
        if (o == this) return true;
        if (o instanceof DroppedFramesBase) {
            DroppedFramesBase that = (DroppedFramesBase) o;
            return frames == that.getFrames()
                    && elapsedMs == that.getElapsedMs();
        } else
            return false;
    }

    @Override
    public int hashCode() {
        int h = 1000003;
        // The int count is XORed in directly, while the long elapsed time below is first folded to
        // 32 bits by XORing its high and low halves.
        h ^= (frames);
        h *= 1000003;
        h ^= (elapsedMs >>> 32) ^ elapsedMs;
        return h;
    }

    @Override
    public String toString() {
        return "FramesDropped{frames=" + frames + ", " +
                "elapsedMs=" + elapsedMs +
                "}";
    }
}
