package app.debugview;

import androidx.annotation.Nullable;

import tuning.VideoSize;

/**
 * Receives scale mode, video, surface and overlay size events and lays the video out for the
 * current overlay.
 */
public interface VideoOverlay {

    /**
     * Interface to communicate with target UI component of this overlay.
     */
    interface OverlayTarget {
    }

    /**
     * Extra events tied to video overlay representation.
     */
    interface OverlayEvents {
    }

    /**
     * Scaling mode updated by next value.
     *
     * @param mode new scaled mode.
     * @see app.util.ArrayUtils#SCALE_MODE_NAMES
     */
    void setScaleMode(int mode);

    /**
     * Video size updated.
     *
     * @param newVideoSize new video size. Nullable.
     */
    void setVideoSize(@Nullable VideoSize newVideoSize);

    /**
     * Surface size updated.
     *
     * @param width  width to set.
     * @param height height to set.
     */
    void setSurfaceSize(int width, int height);

    /**
     * Overlay area size updated.
     *
     * @param width  width to set.
     * @param height height to set.
     */
    void setOverlaySize(int width, int height);

    /**
     * Updates layout on first frame rendering.
     */
    void onFirstFrame();

    /**
     * Video removed. Resets first frame state and video size.
     */
    void clearVideo();

    /** Same as clearVideo, for callers that reset the tracker when playback ends. */
    default void reset() {
        clearVideo();
    }

    /**
     * Returns true when the first frame is rendered and the video size is known,
     * but the overlay size is still unknown.
     */
    boolean shouldShow();

    /**
     * Attach new view to present video overlay.
     *
     * @param overlayTarget view part. Nullable.
     */
    void attachView(@Nullable VideoInfoPresenter overlayTarget);

    /**
     * Stop overlay and all internal tasks.
     */
    void stop();

    /**
     * Stub, does nothing.
     */
    VideoOverlay NOOP = new VideoOverlay() {

        // The stub keeps no target and no state, so attaching a view has no effect.
        @Override
        public void attachView(@Nullable VideoInfoPresenter overlayTarget) { }

        @Override
        public void setScaleMode(int mode) { }

        @Override
        public void setVideoSize(@Nullable VideoSize newVideoSize) { }

        @Override
        public void setSurfaceSize(int width, int height) { }

        @Override
        public void setOverlaySize(int width, int height) { }

        @Override
        public void onFirstFrame() { }

        @Override
        public void clearVideo() { }

        // Always false, so this stub never asks for the overlay to be shown.
        @Override
        public boolean shouldShow() { return false; }

        @Override
        public void stop() { }
    };
}
