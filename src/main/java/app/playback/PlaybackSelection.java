/*
 * Immutable selection of one track, given by a group index stored as playbackTrackIdx and a track
 * index within that group. Equality accepts any SelectedTrack and compares getGroupIndex and
 * getTrackIndex. The hash mixes both indices with the 1000003 multiplier.
 */
package app.playback;

import util.FlatBufferEnums;

public final class PlaybackSelection extends SelectedTrack {
    public final int playbackTrackIdx;
    public final int trackIdx;

    public PlaybackSelection(int playbackTrackIdx, int trackIdx) {
        this.playbackTrackIdx = playbackTrackIdx;
        this.trackIdx = trackIdx;
    }

    @Override
    public int getGroupIndex() {
        // getGroupIndex reports playbackTrackIdx, so equality with other SelectedTrack types
        // matches that field against their group index.
        return playbackTrackIdx;
    }

    @Override
    public int getTrackIndex() {
        return trackIdx;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SelectedTrack) {
            SelectedTrack that = (SelectedTrack) o;
            return playbackTrackIdx == that.getGroupIndex() && trackIdx == that.getTrackIndex();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (playbackTrackIdx ^ 1000003) * 1000003 ^ trackIdx;
    }

    @Override
    public String toString() {
        return FlatBufferEnums.appendAndClose(
                new StringBuilder("PlaybackSelection{playbackTrackIdx=").append(playbackTrackIdx).append(", trackIdx="),
                trackIdx, "}");
    }
}
