// Stand-in for RealPreference of com.f2prateek.rx.preferences2:rx-preferences, rebuilt on RxJava 3
// (see Preference): reads and writes one key through its adapter; its values are the current value
// followed by a new one for each change of the key.
package com.f2prateek.rx.preferences2;

import android.content.SharedPreferences;

import io.reactivex.rxjava3.core.Observable;

import java.util.Objects;

final class RealPreference<T> implements Preference<T> {

    /** Reads and writes one type of value. */
    interface Adapter<T> {

        T get(String key, SharedPreferences preferences, T defaultValue);

        void set(String key, T value, SharedPreferences.Editor editor);
    }

    private final SharedPreferences preferences;
    private final String key;
    private final T defaultValue;
    private final Adapter<T> adapter;
    private final Observable<T> values;

    RealPreference(SharedPreferences preferences, String key, T defaultValue, Adapter<T> adapter,
            Observable<String> keyChanges) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
        this.adapter = adapter;
        this.values = keyChanges
                .filter(key::equals)
                .startWithItem("<init>")
                .map(ignored -> get());
    }

    @Override
    public String key() {
        return key;
    }

    @Override
    public synchronized T get() {
        if (!preferences.contains(key)) {
            return defaultValue;
        }
        return adapter.get(key, preferences, defaultValue);
    }

    @Override
    public void set(T value) {
        Objects.requireNonNull(value, "value == null");
        SharedPreferences.Editor editor = preferences.edit();
        adapter.set(key, value, editor);
        editor.apply();
    }

    @Override
    public boolean isSet() {
        return preferences.contains(key);
    }

    @Override
    public synchronized void delete() {
        preferences.edit().remove(key).apply();
    }

    @Override
    public Observable<T> asObservable() {
        return values;
    }
}
