/*
 * Adapts an RxSharedPreferences store to the AndroidX PreferenceDataStore API. Each call fetches
 * the rx Preference for its key and reads or writes it directly.
 */
package prefs.store;

import androidx.preference.PreferenceDataStore;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;

import java.util.Set;

/**
 * Bridges {@link RxSharedPreferences} to exposed via {@link DataStore} interface
 */
public final class PreferenceBridge extends PreferenceDataStore {

    public final RxSharedPreferences store;

    public PreferenceBridge(RxSharedPreferences store) {
        super();
        this.store = store;
    }

    @Override
    public final boolean getBoolean(String key, boolean defaultValue) {
        // The default is handed to the store, so get returns it while the key is unset.
        return store.getBoolean(key, defaultValue).get();
    }

    @Override
    public final int getInt(String key, int defaultValue) {
        return store.getInteger(key, defaultValue).get();
    }

    @Override
    public final String getString(String key, String defaultValue) {
        // String values are fetched without a default, so isSet decides between the stored value
        // and defaultValue.
        Preference<String> pref = store.getString(key);
        return pref.isSet() ? pref.get() : defaultValue;
    }

    @Override
    public final Set<String> getStringSet(String key, Set<String> defaultValue) {
        Preference<Set<String>> pref = store.getStringSet(key);
        return pref.isSet() ? pref.get() : defaultValue;
    }

    @Override
    public final void putBoolean(String key, boolean value) {
        store.getBoolean(key).set(value);
    }

    @Override
    public final void putInt(String what, int value) {
        store.getInteger(what).set(value);
    }

    @Override
    public final void putString(String key, String value) {
        // A null value deletes the key instead of being stored, so a later getString returns the
        // caller's default.
        Preference<String> pref = store.getString(key);
        if (value != null) {
            pref.set(value);
        } else {
            pref.delete();
        }
    }

    @Override
    public final void putStringSet(String key, Set<String> values) {
        Preference<Set<String>> pref = store.getStringSet(key);
        // Same rule as putString: a null set removes the key.
        if (values != null) {
            pref.set(values);
        } else {
            pref.delete();
        }
    }
}
