/*
 * Checked exception with a fixed message for a stream the device cannot play.
 */
package by.rennelor.iptv4atv.player;

public final class UnsupportedStreamException extends Exception {

    public UnsupportedStreamException() {
        super("Stream is not supported by the device.");
    }
}
