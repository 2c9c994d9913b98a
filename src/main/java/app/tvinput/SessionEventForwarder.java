/*
 * Passes a TimeShiftController result to the TvSession's overlay controller, and drops it when the
 * session has no overlay controller.
 */
package app.tvinput;

import app.callback.ResultHandler;
import by.rennelor.iptv4atv.tvinput.service.TvSession;
import timeshift.TimeShiftController;

public final class SessionEventForwarder implements ResultHandler {
    public final TvSession session;

    public SessionEventForwarder(TvSession session) {
        this.session = session;
    }

    @Override
    public final void handle(TimeShiftController result) {
        if (session.overlayController != null) {
            session.overlayController.bindTimeShift(result);
        }
    }
}
