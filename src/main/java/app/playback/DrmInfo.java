package app.playback;

import java.util.UUID;

public abstract class DrmInfo {

    public abstract UUID getDrmUuid();

    public abstract String getLicense();
}
