package app.overlay;

import app.debugview.VideoOverlay;

/**
 * The overlay events side of a session: target is the session whose surface the presenter lays
 * out. kind is the role the session created it for.
 */
public final class OverlayHost implements VideoOverlay.OverlayEvents {

    public final int kind;
    public final Object target;

    public OverlayHost(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
