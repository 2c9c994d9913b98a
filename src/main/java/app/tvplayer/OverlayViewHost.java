/*
 * Host that creates the overlay view and is told its new size.
 */
package app.tvplayer;

import android.view.View;

public interface OverlayViewHost {

    void setOverlaySize(int width, int height);

    View createOverlayView();
}
