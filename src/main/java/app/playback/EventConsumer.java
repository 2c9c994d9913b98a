/*
 * Routes values from event streams into PlayerController. The type fixed at construction decides
 * which cast and action apply: 0 sets the video scaling mode, 1 selects a track, 2 stores a
 * reported video size, and any other type restarts playback with the current media info.
 */
package app.playback;

import app.common.CommonUtils;
import com.google.android.exoplayer2.SimpleExoPlayer;
import io.reactivex.rxjava3.functions.Consumer;
import tvinput.InputSpec;
import tvinput.IntProvider;
import tvinput.ItemProvider;

/**
 * Applies incoming events to the {@link PlayerController}; {@link #type} selects the kind of event.
 */
public final class EventConsumer implements Consumer<Object> {
    public final int type;
    public final PlayerController player;

    public EventConsumer(PlayerController player, int type) {
        this.type = type;
        this.player = player;
    }

    @Override
    public final void accept(Object any) {
        switch (type) {
            case 0: {
                IntProvider selection = (IntProvider) any;
                // A scaling event that arrives with no player is dropped with a warning, not
                // queued for a later player.
                if (player.player == null) {
                    PlayerController.LOG.warn("No active player. Ignore.");
                } else {
                    int mode = selection.getValue();
                    // Only ExoPlayer's two scaling modes pass, 1 (scale to fit) and 2 (scale to
                    // fit with cropping); any other value fails the check.
                    CommonUtils.checkArgument(mode == 1 || mode == 2, "Unexpected mode: %d", mode);
                    SimpleExoPlayer exoPlayer = player.player;
                    exoPlayer.setVideoScalingMode(mode);
                }
                return;
            }
            case 1: {
                InputSpec inputSpec = (InputSpec) any;
                player.selectTrack(inputSpec.getCount(), inputSpec.getSource().getGroupIndex(),
                        inputSpec.getSource().getTrackIndex());
                return;
            }
            case 2: {
                ItemProvider videoSizeProvider = (ItemProvider) any;
                // withVideoSize throws when no video track is selected, so this event needs a
                // video selection to exist.
                player.updateTracks(player.tracksState.withVideoSize(videoSizeProvider.getItem()));
                return;
            }
            default: {
                player.restartWith(4, player.mediaInfo);
            }
        }
    }
}
