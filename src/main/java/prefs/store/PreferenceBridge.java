package prefs.store;

import work.impl.DataStore;

import preferences.Pref;
import preferences.PreferencesProvider;

import java.util.Set;

/**
 * Bridges {@link PreferencesProvider} to exposed via {@link DataStore} interface
 */
public final class PreferenceBridge extends DataStore {

    public final PreferencesProvider store;

    public PreferenceBridge(PreferencesProvider store) {
        super();
        this.store = store;
    }

    @Override
    public final boolean getBoolean(String key, boolean defaultValue) {
        return store.booleanPref(key, defaultValue).get();
    }

    @Override
    public final int getInt(String key, int defaultValue) {
        // Booleans and ints take the caller's default through the pref itself.
        return store.intPref(key, defaultValue).get();
    }

    @Override
    public final String getString(String key, String defaultValue) {
        // Strings and string sets return the caller's default only when nothing is stored.
        Pref<String> pref = store.stringPref(key);
        return pref.isSet() ? pref.get() : defaultValue;
    }

    @Override
    public final Set<String> getStringSet(String key, Set<String> defaultValue) {
        Pref<Set<String>> pref = store.stringSetPref(key);
        return pref.isSet() ? pref.get() : defaultValue;
    }

    @Override
    public final void putBoolean(String key, boolean value) {
        // The provider default only affects reads, so any default works for a write.
        store.booleanPref(key, PreferencesProvider.DEFAULT_BOOLEAN).set(value);
    }

    @Override
    public final void putIntValue(int value, String what) {
        // The value comes first and the key second here, unlike the other put methods.
        store.intPref(what, PreferencesProvider.DEFAULT_INT).set(value);
    }

    @Override
    public final void setName(String key, String value) {
        Pref<String> pref = store.stringPref(key);
        // null removes the stored entry rather than storing null.
        if (value != null) {
            pref.set(value);
        } else {
            pref.clear();
        }
    }

    @Override
    public final void putStringSet(String key, Set<String> values) {
        Pref<Set<String>> pref = store.stringSetPref(key);
        // A null set clears the preference, matching setName.
        if (values != null) {
            pref.set(values);
        } else {
            pref.clear();
        }
    }
}
