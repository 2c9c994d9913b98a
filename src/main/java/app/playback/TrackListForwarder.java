/*
 * Implements Player.Listener to receive cue updates from ExoPlayer, and passes each cue list as
 * received to every listener registered on PlayerController, in the order that collection
 * iterates.
 */
package app.playback;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.text.Cue;

import java.util.List;

/**
 * Forwards cues from ExoPlayer to the {@link PlayerController} listeners.
 * No processing, just forward.
 */
public final class TrackListForwarder implements Player.Listener {

    @NonNull
    public final PlayerController player;

    public TrackListForwarder(@NonNull PlayerController player) {
        this.player = player;
    }

    @Override
    public final void onCues(@NonNull final List<Cue> cues) {
        for (final PlayerController.Listener listener : player.listeners) {
            listener.onCues(cues);
        }
    }
}
