package prefs.store;

import com.f2prateek.rx.preferences2.Preference;

import io.reactivex.rxjava3.core.Observable;

/**
 * Implementation for fixed immutable preference.
 * It is not possible to put or remove preference value in it.
 */
public final class FixedPreference<T> implements Preference<T> {

    public final String key;
    public final T value;

    public FixedPreference(String key, T value) {
        super();
        this.key = key;
        this.value = value;
    }

    @Override
    public final String key() {
        return key;
    }

    @Override
    public final boolean isSet() {
        // Always reports as set, so callers never fall back to a default.
        return true;
    }

    @Override
    public final Observable<T> asObservable() {
        return Observable.just(value);
    }

    @Override
    public final void delete() {
        // do nothing here
    }

    @Override
    public final T get() {
        return value;
    }

    @Override
    public final void set(T t) {
        // Setting the same value is a silent no-op. Any different value throws. t must be
        // non-null.
        if (!t.equals(value)) {
            throw new IllegalStateException("Preference is immutable: " + key);
        }
    }
}
