/*
 * Reports a SessionError to the analytics hub, choosing by SolverMath.decrement of its user
 * affect. Result 0 is ignored, and 1 dispatches a SessionWarning named after the error's simple
 * class name. Results 2 and 3 pass the throwable to notifyError, and any other result throws
 * IllegalArgumentException naming the affect.
 */
package app.session;

import analytics.AnalyticsHub;
import app.events.SessionWarning;
import enums.FlatBufferEnums;
import io.reactivex.rxjava3.functions.Consumer;
import solver.SolverMath;
import analytics.Analytics;

/**
 * Action to report errors into analytics.
 */
public final class SessionErrorLogger implements Consumer {

    /**
     * Obtained once, when the logger is created, and reused for each error.
     */
    public final AnalyticsHub eventLogger = Analytics.hub();

    @Override
    public final void accept(Object o) {
        SessionError sessionError = (SessionError) o;

        switch (SolverMath.decrement(sessionError.getUserAffect())) {
            case 0:
                // nothing to do.
                break;
            case 1:
                String errorName = sessionError.getError().getClass().getSimpleName();
                eventLogger.dispatch(new SessionWarning(errorName));
                break;
            case 2:
            case 3:
                eventLogger.notifyError(sessionError.getError());
                break;
            default:
                throw new IllegalArgumentException("Unknown user affect: ".concat(FlatBufferEnums.userAffectName(
                        sessionError.getUserAffect())));
        }
    }
}
