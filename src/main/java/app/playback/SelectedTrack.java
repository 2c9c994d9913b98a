package app.playback;

import com.google.auto.value.AutoValue;

/**
 * Specifies index of an group and its inner track.
 */
@AutoValue
public abstract class SelectedTrack {
    /**
     * Index among groups of one track type, counted across all renderers.
     */
    public abstract int getGroupIndex();

    public abstract int getTrackIndex();
}
