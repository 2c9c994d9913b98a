package content;

import android.media.tv.TvContract;
import android.net.Uri;

/**
 * Content URIs of recorded programs in the TV provider.
 */
public final class RecordingUris {

    private RecordingUris() {
    }

    /** The URI of the recorded program with the given row id. */
    public static Uri toUri(long recordingId) {
        return TvContract.buildRecordedProgramUri(recordingId);
    }
}
