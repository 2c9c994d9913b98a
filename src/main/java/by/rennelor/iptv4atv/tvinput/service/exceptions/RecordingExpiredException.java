package by.rennelor.iptv4atv.tvinput.service.exceptions;

import utils.Assertions;

public class RecordingExpiredException extends Exception {
    public final long expirationTime;

    /**
     * expirationTime is stored unchanged and formatted only for the message.
     */
    public RecordingExpiredException(long expirationTime) {
        super("Recording has expired " + Assertions.formatTimestamp(expirationTime));
        this.expirationTime = expirationTime;
    }
}
