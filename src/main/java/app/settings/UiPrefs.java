package app.settings;

import android.content.Context;

import app.debugview.NotifyLevel;
import app.debugview.ReportLevel;
import by.rennelor.soltedor.R;

import prefs.Pref;
import prefs.PreferencesProvider;

public final class UiPrefs {

    public final Pref volumeNotifications;
    public final Pref errorNotifications;

    /**
     * Both notification levels default to IMPORTANT and are stored as enum preferences in the file
     * named by prefs_ui.
     */
    public UiPrefs(Context context) {
        PreferencesProvider prefsProvider = PreferencesProvider.create(context.getSharedPreferences(context.getString(R.string.prefs_ui), Context.MODE_PRIVATE));
        volumeNotifications = prefsProvider.enumPref(context.getString(R.string.prefs_ui_volume_notifications_key), NotifyLevel.IMPORTANT, NotifyLevel.class);
        errorNotifications = prefsProvider.enumPref(context.getString(R.string.prefs_ui_errors_notifications_key), ReportLevel.IMPORTANT, ReportLevel.class);
    }

    /**
     * Only the volume notification preference appears in the text.
     */
    @Override
    public final String toString() {
        return "PrefsUi{" +
                volumeNotifications.key + '=' + volumeNotifications.get() +
                '}';
    }
}
