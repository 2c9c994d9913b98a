package app.events;

/**
 * Immutable record of a recording, exposed through the PlaybackStats accessors. It holds a channel
 * title, an optional program title, a type, a duration and a program start offset. The constructor
 * always sets type to 0, so only the other four values vary between instances. equals, hashCode
 * and toString all cover all five fields, and only programTitle may be null.
 */
public final class Recording extends PlaybackStats {

    /**
     * These accessors map to fields whose names differ: getStartTime returns durationSec,
     * getEndTime returns programStartOffsetSec, getPath returns programTitle and getCount returns
     * type.
     */
    public String getTitle() { return channelTitle; }
    public long getStartTime() { return durationSec; }
    public long getEndTime() { return programStartOffsetSec; }
    public String getPath() { return programTitle; }
    public int getCount() { return type; }

    /** The title of the channel being recorded. */
    private final String channelTitle;

    /** The title of the program being recorded. */
    private final String programTitle;

    /** The recording type. */
    private final int type;

    /** The total recording duration, measured in seconds. */
    private final long durationSec;

    /** Offset of the program start, in seconds. */
    private final long programStartOffsetSec;

    /**
     * Only channelTitle is required; programTitle may be null and is compared and hashed
     * null-safely.
     */
    public Recording(long durationSec, long programStartOffsetSec,
                     String channelTitle, String programTitle) {
        if (channelTitle == null) {
            throw new NullPointerException("Null channelTitle");
        }
        this.channelTitle = channelTitle;
        this.programTitle = programTitle;
        // No constructor argument sets the type, so every Recording built here reports getCount()
        // == 0.
        this.type = 0;
        this.durationSec = durationSec;
        this.programStartOffsetSec = programStartOffsetSec;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PlaybackStats) {
            PlaybackStats other = (PlaybackStats) o;
            // Each field is matched against the accessor that returns it, so durationSec is
            // compared with getStartTime() and programStartOffsetSec with getEndTime().
            return this.channelTitle.equals(other.getTitle())
                    && (this.programTitle == null ? other.getPath() == null : this.programTitle.equals(other.getPath()))
                    && this.type == other.getCount()
                    && this.durationSec == other.getStartTime()
                    && this.programStartOffsetSec == other.getEndTime();
        }
        return false;
    }

    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.channelTitle.hashCode();
        h *= 1000003;
        h ^= (this.programTitle == null) ? 0 : this.programTitle.hashCode();
        h *= 1000003;
        h ^= this.type;
        h *= 1000003;
        // The compound assignment narrows the long to int, which keeps the low 32 bits of high XOR
        // low. For example, 5 folds in as 5, while 2^32 + 1 gives 1 XOR (2^32 + 1) = 2^32, whose
        // low bits are 0.
        h ^= (this.durationSec >>> 32) ^ this.durationSec;
        h *= 1000003;
        h ^= (this.programStartOffsetSec >>> 32) ^ this.programStartOffsetSec;
        return h;
    }

    public String toString() {
        return "Recording{"
                + "channelTitle=" + channelTitle + ", "
                + "programTitle=" + programTitle + ", "
                + "type=" + type + ", "
                + "durationSec=" + durationSec + ", "
                + "programStartOffsetSec=" + programStartOffsetSec
                + "}";
    }
}
