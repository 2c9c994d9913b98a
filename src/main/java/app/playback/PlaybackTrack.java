/*
 * Immutable track group: a TrackGroupPath locating the group plus an immutable list of TrackInfo
 * entries for its tracks. getFormat returns the path, not a media format. Equality accepts any
 * TrackGroup and compares the path and the track list.
 */
package app.playback;

import com.google.common.collect.ImmutableList;

public final class PlaybackTrack extends TrackGroup {
    public final TrackGroupPath groupPath;
    public final ImmutableList<TrackInfo> tracks;

    public PlaybackTrack(GroupPath groupPath, ImmutableList tracks) {
        this.groupPath = groupPath;
        if (tracks == null) {
            throw new NullPointerException("Null tracks");
        }
        this.tracks = tracks;
    }

    @Override
    public TrackGroupPath getFormat() {
        return groupPath;
    }

    @Override
    public ImmutableList<TrackInfo> getTracks() {
        return tracks;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof TrackGroup) {
            TrackGroup that = (TrackGroup) o;
            // List equality is element-wise and ordered, so two groups holding the same tracks in
            // a different order are unequal.
            return groupPath.equals(that.getFormat()) && tracks.equals(that.getTracks());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Path and list hashes are combined in the same order equals compares them.
        return (groupPath.hashCode() ^ 1000003) * 1000003 ^ tracks.hashCode();
    }

    @Override
    public String toString() {
        return "PlaybackTrack{groupPath=" + groupPath + ", tracks=" + tracks + "}";
    }
}
