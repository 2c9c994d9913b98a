package app.playback;

public abstract class TrackGroupPath {

    public abstract int getRendererIdx();

    public abstract int getGroupIdx();
}
