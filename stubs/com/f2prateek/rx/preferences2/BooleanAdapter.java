// Stand-in for BooleanAdapter of com.f2prateek.rx.preferences2:rx-preferences (see Preference):
// stores a Boolean value under its key.
package com.f2prateek.rx.preferences2;

import android.content.SharedPreferences;

final class BooleanAdapter implements RealPreference.Adapter<Boolean> {

    static final BooleanAdapter INSTANCE = new BooleanAdapter();

    @Override
    public Boolean get(String key, SharedPreferences preferences, Boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    public void set(String key, Boolean value, SharedPreferences.Editor editor) {
        editor.putBoolean(key, value);
    }
}
