/*
 * Exposes two UI notification levels as reactive enum preferences in a separate private
 * SharedPreferences file; each one reads as IMPORTANT until a value is stored.
 */
package app.settings;

import android.content.Context;

import app.debugview.NotifyLevel;
import app.debugview.ReportLevel;
import by.rennelor.soltedor.R;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;

public final class UiPrefs {

    public final Preference<NotifyLevel> volumeNotifications;
    public final Preference<ReportLevel> errorNotifications;

    public UiPrefs(Context context) {
        RxSharedPreferences prefsProvider = RxSharedPreferences.create(context.getSharedPreferences(context.getString(R.string.prefs_ui), Context.MODE_PRIVATE));
        volumeNotifications = prefsProvider.getEnum(context.getString(R.string.prefs_ui_volume_notifications_key), NotifyLevel.IMPORTANT, NotifyLevel.class);
        errorNotifications = prefsProvider.getEnum(context.getString(R.string.prefs_ui_errors_notifications_key), ReportLevel.IMPORTANT, ReportLevel.class);
    }

    /**
     * Renders only the volume preference, as its key and current value inside braces; calling get
     * means the IMPORTANT default shows when nothing is stored.
     */
    @Override
    public final String toString() {
        return "PrefsUi{" +
                volumeNotifications.key() + '=' + volumeNotifications.get() +
                '}';
    }
}
