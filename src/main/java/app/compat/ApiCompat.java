package app.compat;

import android.media.tv.TvInputService;

/**
 * TV input calls that need a newer API level than the minimum; callers check the level first.
 */
public final class ApiCompat {

    /**
     * Session.layoutSurface exists from API 24. The bounds are in the overlay's pixels.
     */
    public static void layoutSurface(TvInputService.Session session, int left, int top, int right, int bottom) {
        session.layoutSurface(left, top, right, bottom);
    }
}
