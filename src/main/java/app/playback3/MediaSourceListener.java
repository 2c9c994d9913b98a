package app.playback3;

/**
 * Binds a {@link MediaSourceFactory} to the stream type it expects.
 */
public final class MediaSourceListener implements MediaSourceHelper.Listener {

    public final MediaSourceFactory factory;
    /**
     * Both fields are final, so each listener stays bound to one factory and one type.
     */
    public final int streamType;

    public MediaSourceListener(MediaSourceFactory factory, int streamType) {
        this.streamType = streamType;
        this.factory = factory;
    }
}
