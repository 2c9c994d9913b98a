/*
 * Checked exception with a fixed message for video and audio tracks that are both unsupported.
 */
package by.rennelor.iptv4atv.tvinput.service.exceptions;

public class UnsupportedTracksException extends Exception {
    public UnsupportedTracksException() {
        super("Unsupported video and audio tracks");
    }
}
