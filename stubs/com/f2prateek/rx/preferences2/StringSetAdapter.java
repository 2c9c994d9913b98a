// Stand-in for StringSetAdapter of com.f2prateek.rx.preferences2:rx-preferences (see Preference):
// stores a set of Strings under its key.
package com.f2prateek.rx.preferences2;

import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Set;

final class StringSetAdapter implements RealPreference.Adapter<Set<String>> {

    static final StringSetAdapter INSTANCE = new StringSetAdapter();

    @Override
    public Set<String> get(String key, SharedPreferences preferences, Set<String> defaultValue) {
        return Collections.unmodifiableSet(preferences.getStringSet(key, defaultValue));
    }

    @Override
    public void set(String key, Set<String> value, SharedPreferences.Editor editor) {
        editor.putStringSet(key, value);
    }
}
