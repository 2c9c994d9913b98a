/*
 * Bridges callbacks from ExoPlayer's audio capability receiver and from the load retry policy into
 * PlayerController. A capability change restarts the player only while a player exists and is
 * buffering or ready. A retry delay becomes a type 0 DeferredTask, which tells the controller's
 * listeners that a load will be retried after that delay.
 */
package app.playback;

import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;
import app.playback3.LoadErrorHandlingPolicy;

import org.jetbrains.annotations.NotNull;

import app.playback3.LoadRetryPolicy;
import app.playback3.MediaSourceFactory;
import app.rx.LoggingErrorConsumerFactory;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.internal.functions.Functions;

import static com.google.android.exoplayer2.Player.STATE_ENDED;
import static com.google.android.exoplayer2.Player.STATE_IDLE;

/**
 * Handles audio capability changes and load retry notifications for the {@link PlayerController}.
 */
public final class PlayerListener implements MediaSourceFactory.TvPlayerHost, AudioCapabilitiesReceiver.Listener,
        LoadRetryPolicy.RetryDelayListener {

    public final PlayerController player;

    public PlayerListener(PlayerController player) {
        this.player = player;
    }

    @Override
    public void onAudioCapabilitiesChanged(@NotNull AudioCapabilities audioCapabilities) {
        final PlayerController pc = player;

        // An idle or ended player counts as inactive, so new audio capabilities alone do not
        // recreate it.
        boolean isActive = pc.player != null &&
                pc.playbackState != STATE_IDLE && pc.playbackState != STATE_ENDED;

        if (isActive) {
            PlayerController.LOG.info("Audio capabilities changed: {}. Restart player", audioCapabilities);
            pc.restartWith(2, pc.mediaInfo);
        } else {
            PlayerController.LOG.debug("Audio capabilities changed: {}. Player is inactive: ignore.", audioCapabilities);
        }
    }

    @Override
    public void scheduleRetry(LoadErrorHandlingPolicy.LoadErrorInfo loadErrorInfo, long retryDelayMs) {
        PlayerController pc = this.player;

        // listeners are notified on the main thread
        Completable notification = Completable
                .fromAction(new DeferredTask(pc, loadErrorInfo, retryDelayMs, 0))
                .subscribeOn(AndroidSchedulers.mainThread());
        // The subscription is kept in the controller's disposables, and a failure in the
        // notification is only logged under "Retry notification".
        pc.disposables.add(notification.subscribe(
                Functions.EMPTY_ACTION,
                LoggingErrorConsumerFactory.create(PlayerController.LOG, "Retry notification", null)));
    }
}
