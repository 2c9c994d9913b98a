package app.common;

import com.google.android.exoplayer2.C;

import java.text.DateFormat;
import java.util.Date;

/**
 * Checks and names for the playback track types, and the precondition helpers the playback
 * classes use.
 */
public final class CommonUtils {

    /**
     * The track types that playback selects, each usable as an index into arrays of length 4.
     */
    public static final int[] TRACK_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    private CommonUtils() {
    }

    public static void checkTrackType(int type) {
        checkArgument(type == C.TRACK_TYPE_VIDEO || type == C.TRACK_TYPE_AUDIO || type == C.TRACK_TYPE_TEXT,
                "Unexpected track type: %d", type);
    }

    public static String trackTypeName(int type) {
        switch (type) {
            case C.TRACK_TYPE_AUDIO:
                return "audio";
            case C.TRACK_TYPE_VIDEO:
                return "video";
            case C.TRACK_TYPE_TEXT:
                return "text";
            default:
                throw new IllegalArgumentException("Unexpected track type: " + type);
        }
    }

    public static void checkArgument(boolean expression, String format, Object... args) {
        if (!expression) {
            throw new IllegalArgumentException(String.format(format, args));
        }
    }

    public static void checkState(boolean expression, String format, Object... args) {
        if (!expression) {
            throw new IllegalStateException(String.format(format, args));
        }
    }

    /**
     * Short date and time of the default locale, for titles shown to the user.
     */
    public static String formatTime(long timeMs) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(timeMs));
    }
}
