/*
 * Checked exception with a fixed message for audio that was muted unexpectedly.
 */
package by.rennelor.iptv4atv.tvinput.service.exceptions;

public final class UnexpectedAudioMuteException extends Exception {
    public UnexpectedAudioMuteException() {
        super("Audio muted unexpectedly");
    }
}
