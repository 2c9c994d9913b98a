/*
 * Abstract entry exposing a start time in milliseconds and an integer byte offset.
 */
package app.epg;

public abstract class IndexChunk {

    public abstract long getStartTimeMs();

    public abstract int getByteOffsetInPdt();
}
