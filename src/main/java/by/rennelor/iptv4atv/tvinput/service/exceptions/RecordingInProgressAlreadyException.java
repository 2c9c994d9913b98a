/*
 * Checked exception with a fixed message for a recording that is already in progress.
 */
package by.rennelor.iptv4atv.tvinput.service.exceptions;

public class RecordingInProgressAlreadyException extends Exception {
    public RecordingInProgressAlreadyException() {
        super("Already recording");
    }
}
