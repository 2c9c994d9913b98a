package playback;

import lifecycle.LifecycleBinder;

/**
 * Names of the decoder modes, indexed by mode: DEFAULT (0), OFF (1, hardware only), ON (2,
 * hardware preferred), PREFER (3, software preferred).
 */
public final class DecoderModes {

    public static final String[] NAMES = LifecycleBinder.decoderModeNames;

    private DecoderModes() {
    }
}
