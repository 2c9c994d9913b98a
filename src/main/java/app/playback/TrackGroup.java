package app.playback;

import com.google.auto.value.AutoValue;
import com.google.common.collect.ImmutableList;

/**
 * Tracks of one renderer's track group together with the
 * group's location ({@link TrackGroupPath}).
 */
@AutoValue
public abstract class TrackGroup {

    /**
     * Renderer index and group index of this group in the player's mapping.
     */
    public abstract TrackGroupPath getFormat();

    public abstract ImmutableList<TrackInfo> getTracks();
}
