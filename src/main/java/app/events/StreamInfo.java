/*
 * Immutable description of a stream: its type and url, plus counts of video, audio and subtitle
 * tracks. Instances compare with any StreamInfoBase through its getters and hash all five fields
 * in a fixed order. The nested Builder collects the values and builds a StreamInfo only when every
 * field has been supplied; otherwise it reports which ones are missing.
 */
package app.events;

public final class StreamInfo extends StreamInfoBase {

    /**
     * vt, at and txt are the video, audio and subtitle track counts, stored in that order.
     */
    public StreamInfo(
            String type,
            String url,
            int vt,
            int at,
            int txt) {
        this.streamType = type;
        this.streamUrl = url;
        this.videoTracks = vt;
        this.audioTracks = at;
        this.subtitlesTracks = txt;
    }

    @Override
    public final int getAudioTracks() {
        return audioTracks;
    }

    @Override
    public final String getStreamType() {
        return streamType;
    }

    @Override
    public final String getStreamUrl() {
        return streamUrl;
    }

    @Override
    public final int getSubtitlesTracks() {
        return subtitlesTracks;
    }

    @Override
    public final int getVideoTracks() {
        return videoTracks;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof StreamInfoBase) {
            StreamInfoBase that = (StreamInfoBase) other;
            String thatStreamType = that.getStreamType();
            // The two strings are compared first, then the three counts, in the same order that
            // hashCode folds them.
            return streamType.equals(thatStreamType)
                && streamUrl.equals(that.getStreamUrl())
                && videoTracks == that.getVideoTracks()
                && audioTracks == that.getAudioTracks()
                && subtitlesTracks == that.getSubtitlesTracks();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each field is xored into h, and h is multiplied by 1000003 between fields; the int
        // counts go in as raw values.
        int h = 1000003;
        h ^= streamType.hashCode();
        h *= 1000003;
        h ^= streamUrl.hashCode();
        h *= 1000003;
        h ^= videoTracks;
        h *= 1000003;
        h ^= audioTracks;
        h *= 1000003;
        h ^= subtitlesTracks;
        return h;
    }

    @Override
    public final String toString() {
        return "StreamInfo{"
            + "streamType=" + streamType + ", "
            + "streamUrl=" + streamUrl + ", "
            + "videoTracks=" + videoTracks + ", "
            + "audioTracks=" + audioTracks + ", "
            + "subtitlesTracks=" + subtitlesTracks
            + "}";
    }

    public final String streamType;
    public final String streamUrl;
    public final int videoTracks;
    public final int audioTracks;
    public final int subtitlesTracks;

    /**
     * Mutable collector for StreamInfo fields. initFlags records which counts were set, because an
     * int left at 0 cannot be told apart from one set to 0.
     */
    public static final class Builder extends StreamInfoBuilder {
        public String streamType;
        public String streamUrl;
        public int videoTracks;
        public int audioTracks;
        public int subtitlesTracks;
        // bit 1: videoTracks set, bit 2: audioTracks set, bit 4: subtitlesTracks set
        public byte initFlags;
        public final StreamInfo build() {
            // 7 is bits 1, 2 and 4 together, so all three counts must be marked and both strings
            // must be non-null before a StreamInfo is built.
            if (initFlags == 7
                    && this.streamType != null
                    && this.streamUrl != null) {
                return new StreamInfo(
                        this.streamType,
                        this.streamUrl,
                        this.videoTracks,
                        this.audioTracks,
                        this.subtitlesTracks);
            }
            // Otherwise each missing field name is appended after a space. For example, initFlags
            // 5 with streamUrl null gives "Missing required properties: streamUrl audioTracks".
            StringBuilder sb = new StringBuilder();
            if (this.streamType == null) {
                sb.append(" streamType");
            }
            if (this.streamUrl == null) {
                sb.append(" streamUrl");
            }
            if ((initFlags & 0x1) == 0) {
                sb.append(" videoTracks");
            }
            if ((initFlags & 0x2) == 0) {
                sb.append(" audioTracks");
            }
            if ((initFlags & 0x4) == 0) {
                sb.append(" subtitlesTracks");
            }
            throw new IllegalStateException("Missing required properties:" + sb);
        }
    }

}
