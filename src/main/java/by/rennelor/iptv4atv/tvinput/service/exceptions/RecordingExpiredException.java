/*
 * Checked exception for an expired recording; it keeps the raw expiration time in a public field
 * and puts a formatted timestamp of it in the message.
 */
package by.rennelor.iptv4atv.tvinput.service.exceptions;

import checks.Assertions;

public class RecordingExpiredException extends Exception {
    public final long expirationTime;

    public RecordingExpiredException(long expirationTime) {
        super("Recording has expired " + app.playback.TimeFormat.formatTimestamp(expirationTime));
        this.expirationTime = expirationTime;
    }
}
