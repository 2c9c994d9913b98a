package app.sharedconfig;

import app.analytics3.SwitchFunction;
import app.core.CallbackRouter;
import app.services.Analytics;
import zh.n1_2;
import zh.s1_2;
import zh.s_2;
import zh.w0_2;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SharedConfig implements ConfigStore {

    /**
     * A whitespace-only value yields the default without touching the adapter. Any other text is
     * parsed, and parse errors propagate as IOException.
     */
    public static Object loadOrDefault(sg.k_2 adapter, Object defaultValue, String jsonValue) throws IOException {
        Object value = (rb.j_2.a(jsonValue) || jsonValue.trim().isEmpty())
                ? defaultValue : adapter.a(jsonValue);
        return value;
    }

    /**
     * Never throws on bad JSON. Errors are logged and reported, and both a failed parse and a null
     * result give defaultValue.
     */
    public final Object readConfig(sg.k_2 adapter, Object defaultValue, String key) {

        Object value;

        try {
            value = loadOrDefault(adapter, defaultValue, getString(key));
        } catch (IOException e) {
            Logger logger = LoggerFactory.getLogger("SharedConfig");
            logger.error("Error while parsing '{}'\n", key, e);
            Analytics.getErrorReporter().report(e);

            value = defaultValue;
        }
        return value != null ? value : defaultValue;
    }

    public final s1_2 stateObservable() {
        return new s1_2<>(
                new n1_2<>(
                        getState(),
                        new CallbackRouter(20)
                ),
                new CallbackRouter(21)
        );
    }

    public final s_2 observeValue(sg.k_2 adapter, String key) {
        return new w0_2<>(
                observeStored(key),
                new SwitchFunction(adapter, 4)
        ).n();
    }

    /**
     * Each emission of the store state triggers a new read of the key's stored string.
     */
    public final s_2 observeStored(String key) {
        return new w0_2<>(
                stateObservable(),
                new ConfigFunction(this, key, 0)
        ).n();
    }
}
