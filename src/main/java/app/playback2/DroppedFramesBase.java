package app.playback2;

/**
 * Frames the video renderer dropped within an elapsed time.
 */
public abstract class DroppedFramesBase {

    public abstract long getElapsedMs();

    public abstract int getFrames();

    public final int getDroppedFrames() {
        return getFrames();
    }
}
