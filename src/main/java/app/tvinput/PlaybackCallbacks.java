/*
 * Connects player callbacks to a TvSession's track handling. onMetadata creates the session's
 * TvTracksManager and makes the session its listener; onEnd detaches and drops it. The two must
 * alternate.
 */
package app.tvinput;

import app.callback.PlaybackListener;
import app.playback.PlayerController;
import by.rennelor.iptv4atv.tvinput.service.TvSession;
import by.rennelor.iptv4atv.tvinput.service.TvTracksManager;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

public final class PlaybackCallbacks implements PlaybackListener {
    public final TvSession session;

    public PlaybackCallbacks(TvSession session) {
        this.session = session;
    }

    @Override
    public final void onEnd() {
        TvSession session = this.session;
        // With no manager nothing is notified, but the subtitle index is still reset to -1.
        if (session.tracksManager != null) {
            session.tracksManager.listener = null;
            session.tracksManager.disposables.clear();
            // The listener and subscriptions go before the field is cleared; the framework is then
            // told there are no tracks.
            session.tracksManager = null;
            ImmutableList emptyTracks = ImmutableList.of();
            session.tvSession.notifyTracksChanged(emptyTracks);
        }
        session.subtitleTrackIndex = -1;
    }

    @Override
    public final void onMetadata(PlayerController playerController) {
        TvSession session = this.session;
        // Throws IllegalStateException when onMetadata arrives twice without an onEnd in between.
        Preconditions.checkState(session.tracksManager == null);
        session.tracksManager = new TvTracksManager(playerController, session.getOverlayAspectRatio());
        TvTracksManager tracksManager = session.tracksManager;
        tracksManager.listener = session;
    }
}
