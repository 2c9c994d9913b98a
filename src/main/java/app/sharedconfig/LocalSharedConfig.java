/*
 * Serves config lookups from a fixed map of defaults; its state stays DEFAULTS and fetch does
 * nothing.
 */
package app.sharedconfig;

import com.google.common.collect.ImmutableMap;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.Objects;


/**
 * Only provides default values.
 */
public final class LocalSharedConfig extends SharedConfig {

    public final ImmutableMap<String, Object> values;
    public final BehaviorSubject<State> state =
      BehaviorSubject.createDefault(State.STATE_DEFAULTS);

    public LocalSharedConfig(ImmutableMap configValues) {
        // A null map throws NullPointerException.
        values = ImmutableMap.copyOf(Objects.requireNonNull(configValues));
    }

    @Override
    public final boolean getBoolean(String key) {
        Object value = values.get(key);
        // A missing key gives false here, 0 from getLong and an empty string from getString; a
        // stored value of another type throws ClassCastException.
        return value != null && (Boolean) value;
    }

    @Override
    public final long getLong(String key) {
        Object value = values.get(key);
        return value != null ? (Long) value : 0;
    }

    @Override
    public final String getString(String key) {
        Object value = values.get(key);
        return value != null ? (String) value : "";
    }

    @Override
    public final BehaviorSubject<State> getState() {
        return state;
    }

    /**
     * SharedConfigManager still calls this while postponing, so the request waits in pendingUpdate
     * instead.
     */
    @Override
    public final void fetch() {
        // noop
    }
}
