package app.sharedconfig;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

/**
 * General interface to obtain remote configurations.
 */
public interface SharedConfig2 {

    /**
     * The states run from no values, to built-in defaults, to previously fetched values, to a
     * fresh update.
     */
    enum State {
        STATE_UNINITIALIZED,
        STATE_DEFAULTS,
        STATE_CACHED,
        STATE_UPDATED
    }

    boolean getBoolean(String key);

    long getLong(String key);

    String getString(String key);

    BehaviorSubject<State> getState();

    /**
     * Request to update internal shared config cache.
     */
    void fetch();
}
