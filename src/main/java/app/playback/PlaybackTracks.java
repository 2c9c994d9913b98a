/*
 * Holds the track groups of a playback split by track type, as an array of immutable lists indexed
 * by the type constant. The Builder makes one list builder for each type in
 * CommonUtils.TRACK_TYPES, and build turns each into an ImmutableList while other slots stay null.
 * Two static checks report whether a list of groups has any renderer-supported track, and they
 * differ only for an empty list. equals and hashCode compare the per-type lists element by
 * element.
 */
package app.playback;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ListIterator;

import app.common.CommonUtils;
import work.impl.MiscUtils;

public final class PlaybackTracks {
    @NonNull
    public final ImmutableList<TrackGroup>[] groups;

    public PlaybackTracks(@NonNull final ImmutableList<TrackGroup>[] groups) {
        this.groups = groups;
    }

    /**
     * Built through the Builder, so each tracked type has an empty list rather than null.
     */
    public static final PlaybackTracks EMPTY = new Builder().build();

    public static final class Builder {

        public final ImmutableList.Builder<TrackGroup>[] groupBuilders;

        public Builder() {
            // Four slots allow direct indexing by type constant; only the three types in
            // CommonUtils.TRACK_TYPES get builders, and fromTrackInfo adds groups through these
            // slots.
            groupBuilders = new ImmutableList.Builder[4];
            for (int typeIdx = 0; typeIdx != 3; ++typeIdx) {
                final int type = CommonUtils.TRACK_TYPES[typeIdx];
                groupBuilders[type] = new ImmutableList.Builder<>();
            }
        }

        public final PlaybackTracks build() {
            final ImmutableList<TrackGroup>[] groups = new ImmutableList[4];

            for (int typeIdx = 0; typeIdx != 3; ++typeIdx) {
                final int type = CommonUtils.TRACK_TYPES[typeIdx];
                groups[type] = groupBuilders[type].build();
            }

            return new PlaybackTracks(groups);
        }
    }

    public static boolean hasOnlyUnsupportedTracks(ImmutableList<TrackGroup> trackGroups) {

        // As soon as some group has a supported track the answer is false.
        // Otherwise true, unless there are no groups at all.
        Iterator<TrackGroup> trackGroupIterator = trackGroups.iterator();
        while (trackGroupIterator.hasNext()) {
            TrackGroup trackGroup = trackGroupIterator.next();
            ListIterator<TrackInfo> trackIterator = trackGroup.getTracks().listIterator(0);
            boolean isTrackGroupSupported = false;
            while (trackIterator.hasNext()) {
                TrackInfo track = trackIterator.next();
                if (track.isSupported()) {
                    isTrackGroupSupported = true;
                    break;
                }
            }
            if (isTrackGroupSupported) {
                return false;
            }
        }

        // An empty list gives false here, while hasNoSupportedTracks returns true for the same
        // input.
        return !trackGroups.isEmpty();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof PlaybackTracks)) {
            return false;
        }

        PlaybackTracks other = (PlaybackTracks) obj;

        // Arrays.equals compares slot by slot with each list's own equals, so instances with the
        // same groups are equal even when built separately.
        return Arrays.equals(groups, other.groups);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(groups);
    }

    @Override
    public final String toString() {
        return MiscUtils.appendStrings(new StringBuilder("PlaybackTracks{"),
                TextUtils.join(", ", groups),
                "}");
    }

    public PlaybackTracks() {
        throw null;
    }

    /**
     * True when no track of any of the groups is supported by a renderer, also for no groups.
     */
    public static boolean hasNoSupportedTracks(@NonNull ImmutableList<TrackGroup> groups) {
        for (TrackGroup group : groups) {
            for (TrackInfo track : group.getTracks()) {
                if (track.isSupported()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The track groups of one renderer, indexed the same way as groups. */
    public final ImmutableList<TrackGroup> getTrackGroupsForRenderer(int renderer) {
        return groups[renderer];
    }
}
