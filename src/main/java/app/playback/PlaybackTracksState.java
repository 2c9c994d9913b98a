/*
 * Immutable snapshot of playback track state that combines the available track groups, the current
 * selections and the video sizes. All three parts are required and null-checked in the order
 * tracks, selections, videoSizes, so the first missing one is named in the NullPointerException.
 * Equality accepts any PlaybackSelection2 and compares getGroups, getSelections and getVideoSizes;
 * the tracks field is exposed as getGroups.
 */
package app.playback;

public final class PlaybackTracksState extends PlaybackSelection2 {
    public final PlaybackTracks tracks;
    public final SelectedTracks selections;
    public final PlaybackVideoSizes videoSizes;

    public PlaybackTracksState(PlaybackTracks tracks, SelectedTracks selections, PlaybackVideoSizes videoSizes) {
        if (tracks == null) {
            throw new NullPointerException("Null tracks");
        }
        this.tracks = tracks;
        if (selections == null) {
            throw new NullPointerException("Null selections");
        }
        this.selections = selections;
        if (videoSizes == null) {
            throw new NullPointerException("Null videoSizes");
        }
        this.videoSizes = videoSizes;
    }

    @Override
    public SelectedTracks getSelections() {
        return selections;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PlaybackSelection2) {
            PlaybackSelection2 that = (PlaybackSelection2) o;
            return tracks.equals(that.getGroups())
                    && selections.equals(that.getSelections())
                    && videoSizes.equals(that.getVideoSizes());
        }
        return false;
    }

    @Override
    public PlaybackTracks getGroups() {
        return tracks;
    }

    @Override
    public PlaybackVideoSizes getVideoSizes() {
        return videoSizes;
    }

    @Override
    public int hashCode() {
        // Three-field chained hash in declaration order, built from the same values equals
        // compares, so equal states hash equally.
        return ((tracks.hashCode() ^ 1000003) * 1000003 ^ selections.hashCode()) * 1000003 ^ videoSizes.hashCode();
    }

    @Override
    public String toString() {
        return "PlaybackTracksState{tracks=" + tracks + ", selections=" + selections + ", videoSizes=" + videoSizes + "}";
    }
}
