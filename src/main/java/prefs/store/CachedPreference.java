package prefs.store;

import preferences.Pref;
import preferences.SettingsConverter;

import io.reactivex.rxjava3.core.Observable;

/**
 * {@link SettingsConverter} wrapper that caches intermediate values in memory.
 * This should be used when we observe a preference value and upon a change
 * call some methods that internally also access this preference value.
 *
 * For example, if we call {@link SettingsConverter#set} from {@link SettingsConverter#observe}
 * it must obtain the previous value from a persistent storage and will be an extra expensive
 * operation.
 *
 * This implementation is not thread-safe.
 */
public final class CachedPreference<T> implements SettingsConverter<T> {

    public final SettingsConverter<T> delegate;
    /**
     * Null means nothing is cached, so get reads the delegate every time.
     */
    public T cachedValue;

    public CachedPreference(Pref<T> delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public final boolean isSet() {
        return delegate.isSet();
    }

    @Override
    public final Observable<T> observe() {
        Observable<T> upstream = delegate.observe();
        // remember every emitted value
        return upstream.doOnNext(value -> cachedValue = value);
    }

    @Override
    public final void clear() {
        // The cache is cleared before the delegate so get cannot return a stale value.
        cachedValue = null;
        delegate.clear();
    }

    @Override
    public final T get() {
        return cachedValue == null ? delegate.get() : cachedValue;
    }

    @Override
    public final void set(T t) {
        // t must be non-null. A value equal to the cached one skips the write to the delegate.
        if (t.equals(cachedValue)) {
            return;
        }
        cachedValue = t;
        delegate.set(t);
    }
}
