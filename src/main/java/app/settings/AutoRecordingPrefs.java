/*
 * Exposes one integer preference from the catchup preferences file and turns its stored values
 * into readable labels.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import by.rennelor.soltedor.R;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;

public final class AutoRecordingPrefs {

    public final Preference autoRecording;

    public AutoRecordingPrefs(Context ctx) {

        SharedPreferences prefs = ctx.getSharedPreferences(
                ctx.getString(R.string.prefs_catchup),
                Context.MODE_PRIVATE);

        // -2 is the value read while nothing is stored, and toAutoRecordingString maps it to
        // unknown.
        autoRecording = RxSharedPreferences.create(prefs).getInteger(
                ctx.getString(R.string.prefs_catchup_auto_recording_key),
                -2);
    }

    /**
     * Converts the given auto recording value to string.
     */
    public static String toAutoRecordingString(int autoRecordingValue) {
        if (autoRecordingValue == -2) {
            return "unknown";
        } else if (autoRecordingValue == -1) {
            return "none";
        } else if (autoRecordingValue == 0) {
            return "current";
        } else if (autoRecordingValue > 0) {
            // Any positive value n becomes last:n; for example, 3 gives last:3.
            return "last:" + autoRecordingValue;
        }
        // Only values below -2 reach this line.
        throw new IllegalArgumentException("Unexpected auto recording value: " + autoRecordingValue);
    }
}
