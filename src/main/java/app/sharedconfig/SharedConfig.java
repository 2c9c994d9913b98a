/*
 * Base for the app's shared config store. It relies on getString, getBoolean, getState and fetch,
 * which it does not define, and turns them into parsed values and reactive streams. readConfig
 * parses a key's stored JSON and falls back to the default on empty text, a null result or a parse
 * error. observeStored and observeValue re-read the key on each state that passes stateObservable
 * and emit only when the result changes.
 */
package app.sharedconfig;

import app.analytics3.SwitchFunction;
import app.core.CallbackRouter;
import analytics.Analytics;

import com.google.common.base.Strings;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SharedConfig implements SharedConfig2 {

    public static Object loadOrDefault(JsonAdapter adapter, Object defaultValue, String jsonValue) throws IOException {
        // Null, empty or whitespace-only text such as "  " yields defaultValue without parsing.
        Object value = (Strings.isNullOrEmpty(jsonValue) || jsonValue.trim().isEmpty())
                ? defaultValue : adapter.fromJson(jsonValue);
        return value;
    }

    public final Object readConfig(JsonAdapter adapter, Object defaultValue, String key) {

        Object value;

        try {
            value = loadOrDefault(adapter, defaultValue, getString(key));
        } catch (IOException | JsonDataException e) {
            Logger logger = LoggerFactory.getLogger("SharedConfig");
            logger.error("Error while parsing '{}'\n", key, e);
            Analytics.hub().notifyError(e);

            value = defaultValue;
        }
        // JSON null parses to null, which is replaced by defaultValue as well.
        return value != null ? value : defaultValue;
    }

    /**
     * Asks for fresh values, as fetch does; the fetched values are activated as they arrive.
     */
    public final void activate() {
        fetch();
    }

    /**
     * Starts a fetch and succeeds with the state once fresh values are in use.
     */
    public final Single<State> fetchUpdate() {
        fetch();
        // firstOrError fails with NoSuchElementException if the state stream completes before
        // STATE_UPDATED appears.
        return getState().filter(state -> state == State.STATE_UPDATED).firstOrError();
    }

    /** Same as readConfig. */
    public final Object getValue(JsonAdapter adapter, Object defaultValue, String key) {
        return readConfig(adapter, defaultValue, key);
    }

    public final Observable stateObservable() {
        return getState()
                .skipWhile(
                        new CallbackRouter(20)
                )
                .takeUntil(
                new CallbackRouter(21)
        );
    }

    public final Observable observeValue(JsonAdapter adapter, String key) {
        // Each stored string passes through SwitchFunction with the adapter, and consecutive equal
        // results are dropped.
        return observeStored(key).map(
                new SwitchFunction(adapter, 4)
        ).distinctUntilChanged();
    }

    public final Observable observeStored(String key) {
        // A state emission that leaves the key's string unchanged is dropped by
        // distinctUntilChanged.
        return stateObservable().map(
                new ConfigFunction(this, key, 0)
        ).distinctUntilChanged();
    }
}
