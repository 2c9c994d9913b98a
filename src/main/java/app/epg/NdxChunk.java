/*
 * Immutable index entry holding a start time and a byte offset. It is compared by value with any
 * IndexChunk that reports the same two values.
 */
package app.epg;

/**
 * Represents unpacked entry of 'ndx' file.
 */
public final class NdxChunk extends IndexChunk {

    public final long startTimeMs;

    public final int byteOffsetInPdt;

    @Override
    public int getByteOffsetInPdt() {
        return byteOffsetInPdt;
    }

    @Override
    public long getStartTimeMs() {
        return startTimeMs;
    }

    /**
     * The offset comes first and the time second, the reverse of the field order, so argument
     * order matters at call sites.
     */
    public NdxChunk(int byteOffsetInPdt, long startTimeMs) {
        this.startTimeMs = startTimeMs;
        this.byteOffsetInPdt = byteOffsetInPdt;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof IndexChunk) {
            IndexChunk that = (IndexChunk) o;
            return this.startTimeMs == that.getStartTimeMs()
                    && this.byteOffsetInPdt == that.getByteOffsetInPdt();
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= (int) ((startTimeMs >>> 32) ^ startTimeMs);
        h$ *= 1000003;
        // The offset is XORed in after a further multiply by 1000003, so the two fields enter the
        // hash at different weights.
        h$ ^= byteOffsetInPdt;
        return h$;
    }

    @Override
    public String toString() {
        return "NdxChunk{"
                + "startTimeMs=" + startTimeMs
                + ", byteOffsetInPdt=" + byteOffsetInPdt
                + "}";
    }
}
