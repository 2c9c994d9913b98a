/*
 * For a SessionError whose session affect is 2 or 3, clears the mixin of the held player, which
 * must be a BaseRecordingSession; other affects change nothing.
 */
package app.session;

import app.tvinput.BaseRecordingSession;
import app.tvplayer.PlayerHolder;
import io.reactivex.rxjava3.functions.Consumer;
import solver.SolverMath;
import util.MessageFormatter;

/**
 * Clears the session's {@code mixin} when an error has session affect 2 or 3.
 */
public final class SessionErrorRestarter implements Consumer {

    public final PlayerHolder playerHolder;

    public SessionErrorRestarter(PlayerHolder playerHolder) {
        this.playerHolder = playerHolder;
    }

    @Override
    public final void accept(Object o) {
        int sessionAffect = ((SessionError) o).getSessionAffect();
        if (SolverMath.isEqualTo(2, sessionAffect)
                || SolverMath.isEqualTo(3, sessionAffect)) {
            // The cast throws ClassCastException when the holder is some other PlayerHolder.
            MessageFormatter.clear(((BaseRecordingSession) playerHolder).mixin);
        }
    }
}
