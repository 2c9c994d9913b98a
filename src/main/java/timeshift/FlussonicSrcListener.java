/*
 * Turns player events into the outcome of an RxJava Single. The first time playback starts with a
 * known player URI, that URI is emitted as success. A player error fails the Single with a
 * wrapping Throwable. All other callbacks do nothing.
 */
package timeshift;

import android.net.Uri;

import app.playback.MediaSourceInfo;
import app.playback.PlayerController;
import app.playback.PlaybackSelection2;
import app.playback.RecoverPlan;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

import io.reactivex.rxjava3.core.SingleEmitter;

import java.util.List;



public final class FlussonicSrcListener implements PlayerController.Listener {

    public final TimeShiftCatchup owner;
    public final SingleEmitter callback;

    public FlussonicSrcListener(TimeShiftCatchup owner, SingleEmitter callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onPlayerCreated(SimpleExoPlayer p) {}

    @Override
    public void onPlayingChanged(boolean playing) {
        // Only a transition to playing counts, and the URI is read from owner.player2 at that
        // moment. A null URI leaves the Single pending until a later playing event. Any signal
        // after the first outcome has no effect, since a SingleEmitter accepts only one terminal
        // signal.
        if (playing) {
            Uri loadedUri = owner.player2.uri;
            if (loadedUri != null) {
                ((SingleEmitter) callback).onSuccess(loadedUri);
            }
        }
    }

    @Override
    public void onPlayerReleasing(SimpleExoPlayer player) {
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
        // The recover plan is ignored, and the original error is kept as the cause.
        Throwable failure = new Throwable("Unable to get flussonic base src due failing player", error);
        ((SingleEmitter) callback).onError(failure);
    }

    @Override
    public void onLoadStarted(LoadErrorHandlingPolicy.LoadErrorInfo loadSpecToUse, long totalConsumedBytes) {

    }
}
