/*
 * Checked exception carrying a message and the int source type that could not be handled.
 */
package by.rennelor.iptv4atv.player.source;

public final class UnsupportedStreamSourceException extends Exception {

    public final int sourceType;

    public UnsupportedStreamSourceException(int sourceType, String message) {
        super(message);
        this.sourceType = sourceType;
    }
}
