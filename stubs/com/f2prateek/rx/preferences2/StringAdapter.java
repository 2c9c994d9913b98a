// Stand-in for StringAdapter of com.f2prateek.rx.preferences2:rx-preferences (see Preference):
// stores a String value under its key.
package com.f2prateek.rx.preferences2;

import android.content.SharedPreferences;

final class StringAdapter implements RealPreference.Adapter<String> {

    static final StringAdapter INSTANCE = new StringAdapter();

    @Override
    public String get(String key, SharedPreferences preferences, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    @Override
    public void set(String key, String value, SharedPreferences.Editor editor) {
        editor.putString(key, value);
    }
}
