/*
 * Pairs a track Format with the support level a renderer reports for it.
 */
package app.playback;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.auto.value.AutoValue;

/**
 * Represents {@link Format} with supported level.
 */
@AutoValue
public abstract class TrackInfo {

    public final boolean isSupported() {
        final int support = getSupportLevel();
        // FORMAT_EXCEEDS_CAPABILITIES still counts as supported here; every other support level
        // counts as unsupported.
        return support == C.FORMAT_HANDLED || support == C.FORMAT_EXCEEDS_CAPABILITIES;
    }

    public abstract Format getFormat();

    public abstract @C.FormatSupport int getSupportLevel();
}
