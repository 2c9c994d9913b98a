/*
 * Checked exception with a fixed message for a stream that ended early.
 */
package by.rennelor.iptv4atv.player;

public final class StreamEndedUnexpectedlyException extends Exception {

    public StreamEndedUnexpectedlyException() {
        super("Stream ended unexpectedly");
    }
}
