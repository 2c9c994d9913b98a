/*
 * Checked exception naming a recording that is not available; the id is kept in a public field and
 * concatenated into the message.
 */
package by.rennelor.iptv4atv.tvinput.service.exceptions;

import work.impl.MiscUtils;

public class RecordingIsNotAvailableException extends Exception {
    public final String recordingId;

    public RecordingIsNotAvailableException(String recordingId) {
        super(MiscUtils.concat("Recording is not available: ", recordingId));
        this.recordingId = recordingId;
    }
}
