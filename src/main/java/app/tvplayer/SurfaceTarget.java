package app.tvplayer;

import android.view.Surface;

/**
 * Receives an output surface, reporting whether it took it, plus size and rotation changes.
 */
public interface SurfaceTarget {
    boolean offerSurface(Surface surface);

    void resize(int width, int height, int displayManagerDisplayRotation);
}
