// Stand-in for LongAdapter of com.f2prateek.rx.preferences2:rx-preferences (see Preference): stores
// a Long value under its key.
package com.f2prateek.rx.preferences2;

import android.content.SharedPreferences;

final class LongAdapter implements RealPreference.Adapter<Long> {

    static final LongAdapter INSTANCE = new LongAdapter();

    @Override
    public Long get(String key, SharedPreferences preferences, Long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    @Override
    public void set(String key, Long value, SharedPreferences.Editor editor) {
        editor.putLong(key, value);
    }
}
