/*
 * Forwards playback callbacks to a TvSession. On metadata it binds the session's overlay
 * controller, when present, to the player controller. On end it resets the dimensions tracker,
 * unbinds the overlay and empties the cues of any subtitle view.
 */
package app.tvinput;

import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.common.collect.ImmutableList;

import app.callback.PlaybackListener;
import app.playback.PlayerController;
import by.rennelor.iptv4atv.tvinput.service.TvSession;

public final class SessionCallbackForwarder implements PlaybackListener {
    public final TvSession session;

    public SessionCallbackForwarder(TvSession session) {
        this.session = session;
    }

    @Override
    public final void onMetadata(PlayerController playerController) {
        if (session.overlayController != null) {
            session.overlayController.bind(playerController);
        }
    }

    @Override
    public final void onEnd() {
        // The reset comes before the null checks, so it runs even when the session has no overlay
        // or subtitle views.
        session.dimensionsTracker.reset();
        // unbind player dump overlay.
        if (session.overlayController != null) {
            session.overlayController.bind(null);
        }

        // on session end immediately clean-up subtitle view.
        if (session.subtitleViews != null) {
            ((SubtitleView) session.subtitleViews.subs).setCues(ImmutableList.of());
        }
    }
}
