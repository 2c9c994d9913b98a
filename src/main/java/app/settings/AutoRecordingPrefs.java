package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import by.rennelor.soltedor.R;

import d8.i_2;
import d8.l_2;

public final class AutoRecordingPrefs {

    public final i_2 autoRecording;

    public AutoRecordingPrefs(Context ctx) {

        SharedPreferences prefs = ctx.getSharedPreferences(
                ctx.getString(R.string.prefs_catchup),
                Context.MODE_PRIVATE);

        // -2 is stored until a choice is made and maps to "unknown".
        autoRecording = l_2.a(prefs).d(
                ctx.getString(R.string.prefs_catchup_auto_recording_key),
                -2);
    }

    /**
     * Converts the given auto recording value to string.
     */
    public static String toAutoRecordingString(int autoRecordingValue) {
        // -2 is unknown, -1 none, 0 current, and N>0 last N, e.g. 3 gives "last:3"; anything below
        // -2 throws.
        if (autoRecordingValue == -2) {
            return "unknown";
        } else if (autoRecordingValue == -1) {
            return "none";
        } else if (autoRecordingValue == 0) {
            return "current";
        } else if (autoRecordingValue > 0) {
            return "last:" + autoRecordingValue;
        }
        throw new IllegalArgumentException("Unexpected auto recording value: " + autoRecordingValue);
    }
}
