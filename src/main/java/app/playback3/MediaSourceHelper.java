package app.playback3;

/**
 * Holds the listener type that binds a media source factory to a stream type.
 */
public final class MediaSourceHelper {

    private MediaSourceHelper() {
    }

    /**
     * Marks a listener bound to one {@link MediaSourceFactory}.
     */
    public interface Listener {
    }
}
