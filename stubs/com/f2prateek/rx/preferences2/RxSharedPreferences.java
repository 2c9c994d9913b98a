// Stand-in for RxSharedPreferences of com.f2prateek.rx.preferences2:rx-preferences, rebuilt on
// RxJava 3: the published artifact (2.0.1) is built on RxJava 2, no RxJava 3 release of it was
// found, and the app keeps one RxJava. It makes Preference objects over one SharedPreferences file
// and shares one listener for the changed keys among them.
package com.f2prateek.rx.preferences2;

import android.content.SharedPreferences;

import io.reactivex.rxjava3.core.Observable;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

public final class RxSharedPreferences {

    private static final Boolean DEFAULT_BOOLEAN = Boolean.FALSE;
    private static final Integer DEFAULT_INTEGER = 0;
    private static final Long DEFAULT_LONG = 0L;
    private static final String DEFAULT_STRING = "";

    private final SharedPreferences preferences;
    private final Observable<String> keyChanges;

    public static RxSharedPreferences create(SharedPreferences preferences) {
        Objects.requireNonNull(preferences, "preferences == null");
        return new RxSharedPreferences(preferences);
    }

    private RxSharedPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
        this.keyChanges = Observable.<String>create(emitter -> {
            SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> {
                // a clear() reports a null key on newer Android versions
                if (key != null) {
                    emitter.onNext(key);
                }
            };
            emitter.setCancellable(() -> preferences.unregisterOnSharedPreferenceChangeListener(listener));
            preferences.registerOnSharedPreferenceChangeListener(listener);
        }).share();
    }

    /** Removes every value from the file. */
    public void clear() {
        preferences.edit().clear().apply();
    }

    public Preference<Boolean> getBoolean(String key) {
        return getBoolean(key, DEFAULT_BOOLEAN);
    }

    public Preference<Boolean> getBoolean(String key, Boolean defaultValue) {
        return create(key, defaultValue, BooleanAdapter.INSTANCE);
    }

    public <T extends Enum<T>> Preference<T> getEnum(String key, T defaultValue, Class<T> enumClass) {
        // The enumClass argument is passed on unchecked, so a null one only fails later when a
        // stored name is read, while the library's getEnum throws NullPointerException for a null
        // enumClass right away.
        return create(key, defaultValue, new EnumAdapter<>(enumClass));
    }

    public Preference<Integer> getInteger(String key) {
        return getInteger(key, DEFAULT_INTEGER);
    }

    public Preference<Integer> getInteger(String key, Integer defaultValue) {
        return create(key, defaultValue, IntegerAdapter.INSTANCE);
    }

    public Preference<Long> getLong(String key) {
        return getLong(key, DEFAULT_LONG);
    }

    public Preference<Long> getLong(String key, Long defaultValue) {
        return create(key, defaultValue, LongAdapter.INSTANCE);
    }

    public <T> Preference<T> getObject(String key, T defaultValue, Preference.Converter<T> converter) {
        Objects.requireNonNull(converter, "converter == null");
        return create(key, defaultValue, new ConverterAdapter<>(converter));
    }

    public Preference<String> getString(String key) {
        return getString(key, DEFAULT_STRING);
    }

    public Preference<String> getString(String key, String defaultValue) {
        return create(key, defaultValue, StringAdapter.INSTANCE);
    }

    public Preference<Set<String>> getStringSet(String key) {
        return getStringSet(key, Collections.<String>emptySet());
    }

    public Preference<Set<String>> getStringSet(String key, Set<String> defaultValue) {
        return create(key, defaultValue, StringSetAdapter.INSTANCE);
    }

    private <T> Preference<T> create(String key, T defaultValue, RealPreference.Adapter<T> adapter) {
        Objects.requireNonNull(key, "key == null");
        Objects.requireNonNull(defaultValue, "defaultValue == null");
        return new RealPreference<>(preferences, key, defaultValue, adapter, keyChanges);
    }
}
