// Stand-in for IntegerAdapter of com.f2prateek.rx.preferences2:rx-preferences (see Preference):
// stores a Integer value under its key.
package com.f2prateek.rx.preferences2;

import android.content.SharedPreferences;

final class IntegerAdapter implements RealPreference.Adapter<Integer> {

    static final IntegerAdapter INSTANCE = new IntegerAdapter();

    @Override
    public Integer get(String key, SharedPreferences preferences, Integer defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    @Override
    public void set(String key, Integer value, SharedPreferences.Editor editor) {
        editor.putInt(key, value);
    }
}
