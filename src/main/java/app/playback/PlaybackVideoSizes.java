package app.playback;

import android.text.TextUtils;

import java.util.Arrays;

import tuning.VideoSize;

/**
 * Video sizes reported by decoder, one per video track group.
 */
public final class PlaybackVideoSizes {

    /**
     * Zero entries, matching a state with no video groups.
     */
    public static final PlaybackVideoSizes EMPTY = new PlaybackVideoSizes(new VideoSize[0]);

    /**
     * One entry per video group, in the same order; null until a size is reported. validate
     * requires the length to equal the video group count.
     */
    public final VideoSize[] sizes;

    public PlaybackVideoSizes(VideoSize[] sizes) {
        this.sizes = sizes;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof PlaybackVideoSizes)) {
            return false;
        }

        PlaybackVideoSizes that = (PlaybackVideoSizes) o;
        // Element-wise comparison, so null entries must match by position.
        return Arrays.equals(sizes, that.sizes);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(sizes);
    }

    @Override
    public final String toString() {
        return "PlaybackVideoSizes{" +
                TextUtils.join(", ", sizes) +
                "}";
    }

    /** The size reported for the video group at index, or null while none is reported. */
    public final VideoSize select(int index) {
        return sizes[index];
    }
}
