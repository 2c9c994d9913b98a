package prefs.store;

import com.f2prateek.rx.preferences2.Preference;

import io.reactivex.rxjava3.core.Observable;

/**
 * {@link Preference} wrapper that caches intermediate values in memory.
 * This should be used when we observe a preference value and upon a change
 * call some methods that internally also access this preference value.
 *
 * For example, if we call {@link Preference#set} from {@link Preference#asObservable}
 * it must obtain the previous value from a persistent storage and will be an extra expensive
 * operation.
 *
 * This implementation is not thread-safe.
 */
public final class CachedPreference<T> implements Preference<T> {

    public final Preference<T> delegate;
    /**
     * Null means nothing is cached, so get reads the delegate every time.
     */
    public T cachedValue;

    public CachedPreference(Preference<T> delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public final String key() {
        return delegate.key();
    }

    @Override
    public final boolean isSet() {
        return delegate.isSet();
    }

    @Override
    public final Observable<T> asObservable() {
        Observable<T> upstream = delegate.asObservable();
        // remember every emitted value
        return upstream.doOnNext(value -> cachedValue = value);
    }

    @Override
    public final void delete() {
        // The cache is cleared before the delegate so get cannot return a stale value.
        cachedValue = null;
        delegate.delete();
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

    /**
     * Whether a value is cached, that is, was set or emitted since the last delete.
     */
    public final boolean hasCachedValue() {
        return cachedValue != null;
    }

    /** Same as hasCachedValue. */
    public final boolean hasValue() {
        return hasCachedValue();
    }

    /** Same as hasCachedValue. */
    public final boolean isLoaded() {
        return hasCachedValue();
    }
}
