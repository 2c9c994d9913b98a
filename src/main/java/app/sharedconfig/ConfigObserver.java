package app.sharedconfig;

import java.io.IOException;

import app.analytics3.MultiActionConsumer;
import app.fcm.BillingConfigHandler;
import app.services.Analytics;
import mh.u_2;
import zh.m1_2;
import zh.s_2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Observes values of the {@link SharedConfig}.
 */
public final class ConfigObserver {

    public static final Logger log = LoggerFactory.getLogger("ConfigObserver");

    /**
     * Returns a provider seeded with defaultValue and fed by later values of the key. Parse
     * failures never throw out of this method.
     */
    @SuppressWarnings("unchecked")
    public static gg.b_2 observe(String key, Object defaultValue, Class configClass) {

        final sg.k_2 adapter = Analytics.getJson().a(configClass);
        final gg.b_2 provider = gg.b_2.T(defaultValue);

        SharedConfig config = Analytics.getSharedConfig();
        Logger logger = log;
        Object init = defaultValue;
        ConfigStore configStore = Analytics.getSharedConfig();
        ConfigStore.State state = (ConfigStore.State) configStore.getState().S();
        // Before the store is initialized the cached string is not read, and the default is the
        // starting value.
        if (!ConfigStore.State.STATE_UNINITIALIZED.equals(state)) {
            String string = configStore.getString(key);
            if (!rb.j_2.a(string)) {
                try {
                    Object parsed = adapter.a(string);
                    // A null parse result, or one equal to the default, leaves init as
                    // defaultValue, so the log line fires only for a real override.
                    if (parsed != null && !parsed.equals(defaultValue)) {
                        logger.debug("Starting with {}={} instead of default: {}", key, parsed, defaultValue);
                        init = parsed;
                    }
                } catch (IOException e) {
                    // Malformed stored JSON is logged and the default is kept as the starting
                    // value.
                    logger.error("Failed to parse json for {}\n", key, e);
                }
            }
        }
        s_2 values = u_2.l(u_2.x(new rb.m_2<>(init)), config.observeValue(adapter, key).I(mi.a_2.b))
                .n();

        new m1_2<>(values)
                .F(
                        new MultiActionConsumer(2, key, provider),
                        new BillingConfigHandler(key, 2),
                        new CallbackRunnable(key, 0)
                );

        return provider;
    }
}
