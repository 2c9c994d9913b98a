// Stand-in for ConverterAdapter of com.f2prateek.rx.preferences2:rx-preferences (see Preference):
// stores a value as the string its Converter makes of it.
package com.f2prateek.rx.preferences2;

import android.content.SharedPreferences;

import java.util.Objects;

final class ConverterAdapter<T> implements RealPreference.Adapter<T> {

    private final Preference.Converter<T> converter;

    ConverterAdapter(Preference.Converter<T> converter) {
        this.converter = converter;
    }

    @Override
    public T get(String key, SharedPreferences preferences, T defaultValue) {
        String serialized = preferences.getString(key, null);
        if (serialized == null) {
            return defaultValue;
        }
        T value = converter.deserialize(serialized);
        return Objects.requireNonNull(value, "Deserialized value must not be null from string: " + serialized);
    }

    @Override
    public void set(String key, T value, SharedPreferences.Editor editor) {
        String serialized = converter.serialize(value);
        Objects.requireNonNull(serialized, "Serialized string must not be null from value: " + value);
        editor.putString(key, serialized);
    }
}
