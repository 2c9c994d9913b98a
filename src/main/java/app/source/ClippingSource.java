package app.source;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.WrappingMediaSource;

/**
 * Starts a source at a given position and plays it to its end.
 */
public final class ClippingSource extends WrappingMediaSource {

    public final long startPositionUs;

    public ClippingSource(MediaSource mediaSource, long startPositionUs) {
        super(new ClippingMediaSource(mediaSource, startPositionUs, C.TIME_END_OF_SOURCE));
        this.startPositionUs = startPositionUs;
    }
}
