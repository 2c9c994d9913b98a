package timeshift;

import android.net.Uri;

import app.playback.MediaSourceInfo;
import app.playback.PlayerController;
import app.playback.PlaybackSelection2;
import app.playback.RecoverPlan;

import app.dispatch3.Player;

import java.util.List;

import reactive.core.Sink;

import reactive.single.Resolver;

/**
 * Resolves a base src from the live player. It reports the player's streamUri once playback
 * starts, and fails the resolver on any player error.
 */
public final class FlussonicSrcListener implements PlayerController.Listener {

    public final TimeShiftCatchup owner;
    public final Sink callback;

    public FlussonicSrcListener(TimeShiftCatchup owner, Resolver.Listener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onPlayerCreated(Player p) {}

    @Override
    public void onPlayingChanged(boolean playing) {
        // Only a player that is playing and has a known streamUri yields a value. Otherwise the
        // listener waits for the next change.
        if (playing) {
            Uri loadedUri = owner.player2.streamUri;
            if (loadedUri != null) {
                ((Resolver.Listener) callback).onSuccess(loadedUri);
            }
        }
    }

    @Override
    public void onPlayerReleasing(Player player) {
    }

    @Override
    public void onTracksChanged(PlaybackSelection2 tracks) {

    }

    @Override
    public void onCues(List cues) {

    }

    @Override
    public void onVideoSizeChanged() {

    }

    @Override
    public void onFirstFrameRendered() {

    }

    @Override
    public void onBufferingChanged(boolean isBuffering) {

    }

    @Override
    public void onMediaInfoChanged(MediaSourceInfo mediaSource) {

    }

    @Override
    public void onPlayerError(Throwable error, RecoverPlan plan) {
        // The player error is kept as the cause, while the message names the step that failed.
        Throwable failure = new Throwable("Unable to get flussonic base src due failing player", error);
        ((Resolver.Listener) callback).onError(failure);
    }

    @Override
    public void onLoadStarted(com.google.android.exoplayer2.upstream.g_2.a_2 loadSpecToUse, long totalConsumedBytes) {

    }
}
