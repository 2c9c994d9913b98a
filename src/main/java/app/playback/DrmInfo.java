package app.playback;

import java.util.UUID;

public abstract class DrmInfo {

    public abstract UUID getDrmUuid();

    public abstract String getLicense();

    /**
     * The DRM scheme, one of the C.*_UUID constants.
     */
    public final UUID getScheme() {
        return getDrmUuid();
    }
}
