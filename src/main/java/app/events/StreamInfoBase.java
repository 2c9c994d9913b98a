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

    /**
     * Whether the stream is multicast IPTV (a udp or rtp URL) rather than a web stream.
     */
    public boolean isIptv() {
        String url = getStreamUrl();
        return url != null && (url.startsWith("udp:") || url.startsWith("rtp:"));
    }

    /**
     * The key the stream is reported under: its URL.
     */
    public String hackKey() {
        return getStreamUrl();
    }

    /**
     * The track counts reported with the key.
     */
    public TrackCounts hackValue() {
        return new TrackCounts(getVideoTracks(), getAudioTracks(), getSubtitlesTracks());
    }

    /**
     * Video, audio and subtitle track counts of a stream.
     */
    public static final class TrackCounts {

        public final int video;
        public final int audio;
        public final int subtitle;

        public TrackCounts(int video, int audio, int subtitle) {
            this.video = video;
            this.audio = audio;
            this.subtitle = subtitle;
        }

        public int video() {
            return video;
        }

        public int audio() {
            return audio;
        }

        public int subtitle() {
            return subtitle;
        }
    }
}
