/*
 * Playlist entry with URL, title and duration on top of the shared attributes; its builder
 * collects these values as lines are parsed.
 */
package by.rennelor.playlist.m3u;

public abstract class M3uSegment extends M3uElement {

    public abstract String getUrl();

    public abstract String getTitle();

    public abstract float getDuration();

    public static final class SegmentBuilder extends Builder<SegmentBuilder> {

        public String url;
        public String title;
        /**
         * Stays -1 when no #EXTINF number parsed.
         */
        public float duration = -1F;

        public SegmentBuilder() {}

        public SegmentBuilder(M3uSegment other) {
            super(other);
            url = other.getUrl();
            title = other.getTitle();
            duration = other.getDuration();
        }
    }
}
