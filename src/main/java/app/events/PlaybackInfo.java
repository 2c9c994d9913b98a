/*
 * Immutable now-playing record under the ChannelState contract: subtitle() returns url, title()
 * returns channelTitle, artwork() returns the VideoSize, progress() returns the audio Progress and
 * badge() returns the subtitles Badge. url and channelTitle are required by the nested builder and
 * are dereferenced without null checks in equals() and hashCode(); the other three may be null.
 * PlaybackInfoBuilder collects public fields and constructs the value only when both required
 * strings are present.
 */
package app.events;

import tuning.VideoSize;

public final class PlaybackInfo extends ChannelState {

    public final String url;
    public final String channelTitle;
    public final VideoSize video;
    /**
     * Typed as the abstract Progress and Badge, so any implementation, such as Audio or Subtitles,
     * can be stored and compared.
     */
    public final Progress audio;
    public final Badge subtitles;

    public PlaybackInfo(
        String url,
        String channelTitle,
        VideoSize video,
        Progress audio,
        Badge subtitles
    ) {
        this.url = url;
        this.channelTitle = channelTitle;
        this.video = video;
        this.audio = audio;
        this.subtitles = subtitles;
    }

    @Override
    public final Badge badge() {
        return subtitles;
    }

    @Override
    public final VideoSize artwork() {
        return video;
    }

    @Override
    public final String title() {
        return channelTitle;
    }

    @Override
    public final String subtitle() {
        return url;
    }

    @Override
    public final Progress progress() {
        return audio;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof ChannelState) {
            ChannelState that = (ChannelState) obj;
            return
                this.url.equals(that.subtitle())
                && this.channelTitle.equals(that.title())
                && ((this.video == null) ? (that.artwork() == null)
                    : this.video.equals(that.artwork()))
                && ((this.audio == null) ? (that.progress() == null)
                    : this.audio.equals(that.progress()))
                && ((this.subtitles == null) ? (that.badge() == null)
                    : this.subtitles.equals(that.badge()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // A null optional field contributes 0 at its step.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= url.hashCode();
        h$ *= 1000003;
        h$ ^= channelTitle.hashCode();
        h$ *= 1000003;
        h$ ^= (video == null) ? 0 : video.hashCode();
        h$ *= 1000003;
        h$ ^= (audio == null) ? 0 : audio.hashCode();
        h$ *= 1000003;
        h$ ^= (subtitles == null) ? 0 : subtitles.hashCode();
        return h$;
    }

    @Override
    public final String toString() {
        return "PlaybackInfo{"
            + "url=" + url + ", "
            + "channelTitle=" + channelTitle + ", "
            + "video=" + video + ", "
            + "audio=" + audio + ", "
            + "subtitles=" + subtitles
            + "}";
    }

    public static final class PlaybackInfoBuilder {
        public String url;
        public String channelTitle;
        public VideoSize video;
        public Progress audio;
        public Badge subtitles;

        /**
         * Checks only url and channelTitle. Example: url set and channelTitle null skips the early
         * return and throws "Missing required properties: channelTitle"; video, audio and
         * subtitles may stay null.
         */
        public final PlaybackInfo build() {
            if (url != null && channelTitle != null) {
                return new PlaybackInfo(url, channelTitle, video, audio, subtitles);
            }
            StringBuilder missing = new StringBuilder();
            if (url == null) {
                missing.append(" url");
            }
            if (channelTitle == null) {
                missing.append(" channelTitle");
            }
            throw new IllegalStateException("Missing required properties:" + missing);
        }
    }
}
