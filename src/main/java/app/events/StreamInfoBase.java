package app.events;

/**
 * Abstract stream type and url with the number of video, audio and subtitle tracks. StreamInfo
 * compares against any subclass.
 */
public abstract class StreamInfoBase {

    public abstract int getAudioTracks();

    public abstract String getStreamType();

    public abstract String getStreamUrl();

    public abstract int getSubtitlesTracks();

    public abstract int getVideoTracks();
}
