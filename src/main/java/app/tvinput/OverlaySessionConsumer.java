package app.tvinput;

import by.rennelor.iptv4atv.tvinput.service.TvSession;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Overlay callbacks of a session, chosen by kind. Kind 0 gets the debug-view preference once it is
 * switched on and enables the session's overlay view, where the debug view is shown. Kind 5 gets
 * a new scale mode and hands it to the overlay size tracker. Kinds 1 to 4 are bound to empty
 * sources by the overlay session, so they never receive a value.
 */
public final class OverlaySessionConsumer implements Consumer {

    public final TvSession session;
    public final int kind;

    public OverlaySessionConsumer(TvSession session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public final void accept(Object o) {
        switch (kind) {
            case 0:
                session.log.debug("Debug view enabled: {}", o);
                session.tvSession.setOverlayViewEnabled(true);
                return;
            case 5:
                session.dimensionsTracker.setScaleMode((Integer) o);
                return;
            default:
                throw new IllegalArgumentException("Unknown kind: " + kind);
        }
    }
}
