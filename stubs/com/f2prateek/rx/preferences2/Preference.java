// Stand-in for Preference of com.f2prateek.rx.preferences2:rx-preferences, rebuilt on RxJava 3: the
// published artifact (2.0.1) is built on RxJava 2, no RxJava 3 release of it was found, and the app
// keeps one RxJava. A preference of one key in a SharedPreferences file, with the members the app
// uses.
package com.f2prateek.rx.preferences2;

import io.reactivex.rxjava3.core.Observable;

public interface Preference<T> {

    /** The key the value is stored under. */
    String key();

    /** The stored value, or the default value when none is stored. */
    T get();

    /** Stores the value (not null). */
    void set(T value);

    /** Whether a value is stored under the key. */
    boolean isSet();

    /** Removes the stored value. */
    void delete();

    /** Emits the current value on subscription and again each time the key changes. */
    Observable<T> asObservable();

    /** Turns values into the strings that are stored and back. */
    interface Converter<T> {

        /** The value for a stored string; must not return null. */
        T deserialize(String serialized);

        /** The string to store for a value; must not return null. */
        String serialize(T value);
    }
}
