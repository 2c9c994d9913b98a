package app.playback;

import androidx.annotation.Nullable;

import java.util.Arrays;

import app.common.CommonUtils;

/**
 * Selected tracks, one for each
 * track type.
 */
public final class SelectedTracks {
    @Nullable
    public final SelectedTrack[] selections;

    public SelectedTracks(@Nullable SelectedTrack[] selections) {
        this.selections = selections;
    }

    /**
     * Four null slots, one per track-type value used as an array index.
     */
    public static final SelectedTracks EMPTY = new SelectedTracks(
            Arrays.copyOf(new SelectedTrack[4], 4)
    );

    /**
     * Returns the {@link SelectedTrack} for the given track type, or null if nothing is selected.
     *
     * @param index The track type.
     * @return The selected track of this type.
     */
    public final SelectedTrack getSelection(int index) {
        // Validate the type before it is used as an array index.
        CommonUtils.checkTrackType(index);
        return selections[index];
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof SelectedTracks)) {
            return false;
        }

        SelectedTracks other = (SelectedTracks) obj;

        // Element-wise comparison; two null arrays are equal.
        return Arrays.equals(selections, other.selections);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(selections);
    }

    /**
     * Same as {@link #getSelection(int)}.
     */
    @Nullable
    public final SelectedTrack get(int type) {
        return getSelection(type);
    }
}
