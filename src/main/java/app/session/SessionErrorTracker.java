/*
 * Shows a SessionError to the user through a NotificationsController, choosing by
 * SolverMath.decrement of the user affect. Result 0 shows nothing and 1 shows a warning. Results 2
 * and 3 show an error built from the message builder, with the flag false or true respectively.
 * Any other result throws IllegalArgumentException.
 */
package app.session;

import app.debugview.NotificationsController;
import enums.FlatBufferEnums;
import io.reactivex.rxjava3.functions.Consumer;
import solver.SolverMath;

public final class SessionErrorTracker implements Consumer {

    /**
     * Receives every warning and error built from the session error's message builder.
     */
    public final NotificationsController playerController;

    public SessionErrorTracker(NotificationsController player) {
        this.playerController = player;
    }

    @Override
    public final void accept(Object o) {
        SessionError sessionError = (SessionError) o;

        switch (SolverMath.decrement(sessionError.getUserAffect())) {
            case 0:
                // nothing to do.
                break;
            case 1:
                playerController.showWarning(sessionError.getMessageBuilder());
                break;
            case 2:
                playerController.showError(sessionError.getMessageBuilder(), false);
                break;
            case 3:
                playerController.showError(sessionError.getMessageBuilder(), true);
                break;

            default:
                throw new IllegalArgumentException("Unknown user affect: ".concat(FlatBufferEnums.userAffectName(
                        sessionError.getUserAffect())));
        }
    }
}
