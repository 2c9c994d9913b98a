/*
 * Immutable record of playing back a recording, exposed through the RecordingPlayInfo accessors.
 * It holds a channel title, an optional program title, a type, a duration and the recording's age
 * in seconds. The constructor fixes type at 0. equals and hashCode cover all five fields, and
 * channelTitle must be non-null.
 */
package app.events;

public final class RecordingPlay extends RecordingPlayInfo {
    public String channelTitle() { return channelTitle; }
    public long durationSec() { return durationSec; }
    public String programTitle() { return programTitle; }
    public long recordingAgeSec() { return recordingAgeSec; }
    public int type() { return type; }

    /** The title of the recorded channel. */
    private final String channelTitle;

    /** The title of the recorded program. */
    private final String programTitle;

    /** The recording type. */
    private final int type;

    /** The total recording duration, measured in seconds. */
    private final long durationSec;

    /** Age of the recording, in seconds. */
    private final long recordingAgeSec;

    /**
     * The argument order differs from the field order: durationSec comes first, then
     * recordingAgeSec, then the titles; a null channelTitle throws NullPointerException.
     */
    public RecordingPlay(long durationSec, long recordingAgeSec,
                         String channelTitle, String programTitle) {
        if (channelTitle == null) {
            throw new NullPointerException("Null channelTitle");
        }
        this.channelTitle = channelTitle;
        this.programTitle = programTitle;
        // The type is not a constructor argument, so type() is always 0 for instances built here.
        this.type = 0;
        this.durationSec = durationSec;
        this.recordingAgeSec = recordingAgeSec;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof RecordingPlayInfo) {
            RecordingPlayInfo other = (RecordingPlayInfo) o;
            // Equality holds against any RecordingPlayInfo, and programTitle is the only field
            // compared null-safely.
            return this.channelTitle.equals(other.channelTitle())
                    && (this.programTitle == null ? other.programTitle() == null : this.programTitle.equals(other.programTitle()))
                    && this.type == other.type()
                    && this.durationSec == other.durationSec()
                    && this.recordingAgeSec == other.recordingAgeSec();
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
        h ^= (this.durationSec >>> 32) ^ this.durationSec;
        h *= 1000003;
        // Long fields fold in as the low 32 bits of (value >>> 32) ^ value. For example, an age of
        // 3600 contributes 3600, and 2^32 contributes 1.
        h ^= (this.recordingAgeSec >>> 32) ^ this.recordingAgeSec;
        return h;
    }

    public String toString() {
        return "RecordingPlay{"
                + "channelTitle=" + channelTitle + ", "
                + "programTitle=" + programTitle + ", "
                + "type=" + type + ", "
                + "durationSec=" + durationSec + ", "
                + "recordingAgeSec=" + recordingAgeSec
                + "}";
    }
}
