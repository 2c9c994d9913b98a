package app.sharedconfig;

import java.util.Objects;

import sb.b0_2;
import sb.i1_2;

/**
 * Only provides default values.
 */
public final class LocalSharedConfig extends SharedConfig {

    public final b0_2<String, Object> values;
    public final ni.a_2<State> state =
      ni.a_2.R(State.STATE_DEFAULTS);

    public LocalSharedConfig(i1_2 configValues) {
        values = b0_2.b(Objects.requireNonNull(configValues));
    }

    @Override
    public final boolean getBoolean(String key) {
        // A missing key gives false; a stored value that is not a Boolean throws
        // ClassCastException.
        Object value = values.get(key);
        return value != null && (Boolean) value;
    }

    @Override
    public final long getLong(String key) {
        Object value = values.get(key);
        // A missing key gives 0; a value that is not a Long, even an Integer, throws
        // ClassCastException.
        return value != null ? (Long) value : 0;
    }

    @Override
    public final String getString(String key) {
        Object value = values.get(key);
        return value != null ? (String) value : "";
    }

    @Override
    public final ni.a_2<State> getState() {
        return state;
    }

    /**
     * State stays at DEFAULTS for the object's lifetime.
     */
    @Override
    public final void fetch() {
        // noop
    }
}
