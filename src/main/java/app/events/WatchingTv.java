/*
 * Immutable viewing-session record of a channel url and title plus two long times, exposed through
 * WatchingTvBase. equals() accepts any WatchingTvBase with matching values, and hashCode() folds
 * the same four fields. The nested WatchingTvBuilder holds public fields and a setFlags byte that
 * the caller updates. Its build() succeeds only when both strings are non-null and both time bits
 * are set.
 */
package app.events;

public final class WatchingTv extends WatchingTvBase {

    public final String url;
    public final String channelTitle;
    public final long watchingMs;
    public final long bufferingMs;

    /**
     * Nothing is validated here; url and channelTitle must be non-null because equals() and
     * hashCode() dereference them, which the builder enforces.
     */
    public WatchingTv(
        String url,
        String channelTitle,
        long watchingMs,
        long bufferingMs
    ) {
        this.url = url;
        this.channelTitle = channelTitle;
        this.watchingMs = watchingMs;
        this.bufferingMs = bufferingMs;
    }

    @Override
    public final long getBufferingMs() {
        return bufferingMs;
    }

    @Override
    public final String getChannelTitle() {
        return channelTitle;
    }

    @Override
    public final String getUrl() {
        return url;
    }

    @Override
    public final long getWatchingMs() {
        return watchingMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof WatchingTvBase) {
            WatchingTvBase that = (WatchingTvBase) obj;
            return
                this.url.equals(that.getUrl())
                && this.channelTitle.equals(that.getChannelTitle())
                && this.watchingMs == that.getWatchingMs()
                && this.bufferingMs == that.getBufferingMs();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= url.hashCode();
        h$ *= 1000003;
        h$ ^= channelTitle.hashCode();
        h$ *= 1000003;
        // Each long is folded as Long.hashCode() does: watchingMs = 2^32 + 3 gives high word 1 XOR
        // low word 3, which is 2.
        h$ ^= (int) (watchingMs ^ (watchingMs >>> 32));
        h$ *= 1000003;
        h$ ^= (int) (bufferingMs ^ (bufferingMs >>> 32));
        return h$;
    }

    @Override
    public final String toString() {
        return "WatchingTv{"
            + "url=" + url + ", "
            + "channelTitle=" + channelTitle + ", "
            + "watchingMs=" + watchingMs + ", "
            + "bufferingMs=" + bufferingMs
            + "}";
    }

    public static final class WatchingTvBuilder {
        public String url;
        public String channelTitle;
        public long watchingMs;
        /**
         * A value of 0 is legal, so the setFlags bits, not the value, record whether a time was
         * set.
         */
        public long bufferingMs;
        // Bit 0: watchingMs set, bit 1: bufferingMs set.
        public byte setFlags;

        /**
         * The message lists every missing piece in field order. Example: url set, channelTitle
         * null and setFlags 0x1 give "Missing required properties: channelTitle bufferingMs".
         */
        public final WatchingTv build() {
            if (setFlags == 0x3 && url != null && channelTitle != null) {
                return new WatchingTv(url, channelTitle, watchingMs, bufferingMs);
            }
            StringBuilder missing = new StringBuilder();
            if (url == null) {
                missing.append(" url");
            }
            if (this.channelTitle == null) {
                missing.append(" channelTitle");
            }
            if ((setFlags & 0x1) == 0) {
                missing.append(" watchingMs");
            }
            if ((setFlags & 0x2) == 0) {
                missing.append(" bufferingMs");
            }
            throw new IllegalStateException("Missing required properties:" + missing);
        }
    }
}
