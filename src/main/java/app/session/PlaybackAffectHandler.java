package app.session;

import app.tvplayer.PlaybackControl;
import io.reactivex.rxjava3.functions.Consumer;
import solver.SolverMath;

/**
 * Handles errors as pre-defined in SessionError by {@link PlaybackControl}.
 */
public final class PlaybackAffectHandler implements Consumer {

    public final PlaybackControl playbackControl;

    public PlaybackAffectHandler(PlaybackControl playbackControl) {
        this.playbackControl = playbackControl;
    }

    @Override
    public final void accept(Object o) {
        int sessionAffect = ((SessionError) o).getSessionAffect();
        // Only session affects 2 and 3 go on to the session, which restarts playback for 2 only;
        // the argument is 0 for affect 3 and 3 for affect 2.
        if (2 != sessionAffect && 3 != sessionAffect) {
            // nothing to do.
            return;
        }

        ((PlaybackControl) playbackControl).restartPlayback(
                SolverMath.isEqualTo(3, sessionAffect)
                        ? 0
                        : 3);
    }
}
