/*
 * Maps input-service failures about recordings to an ErrorMessage.Builder. A recording that is not
 * available gets a message naming its id, and a recording already in progress gets a fixed
 * message.
 */
package app.errors;

import by.rennelor.iptv4atv.tvinput.service.IptvTvInputService;
import by.rennelor.iptv4atv.tvinput.service.exceptions.RecordingInProgressAlreadyException;
import by.rennelor.iptv4atv.tvinput.service.exceptions.RecordingIsNotAvailableException;
import by.rennelor.soltedor.R;

import app.error.ErrorMessage;

public final class ServiceErrorMapper {

    /**
     * There is no null check. A null cause fails both instanceof tests, so the builder from create
     * is returned.
     */
    public static ErrorMessage.Builder toErrorInfo(IptvTvInputService context, Throwable rootCause) {

        final ErrorMessage.Builder errorMessage = ErrorMessage.create(rootCause);

        if (rootCause instanceof RecordingIsNotAvailableException) {
            errorMessage.description =
                context.getString(
                    R.string.err_recording_not_available,
                    ((RecordingIsNotAvailableException) rootCause).recordingId
                );

        } else if (rootCause instanceof RecordingInProgressAlreadyException) {
            errorMessage.description =
                context.getString(R.string.err_recording_already_recording);
        }

        // Any other exception type returns the builder without a description set here.
        return errorMessage;
    }
}
