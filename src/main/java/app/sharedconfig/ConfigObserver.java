/*
 * Builds a BehaviorRelay for one config key that starts from the best value known now and then
 * follows the key's parsed updates. The stored JSON is read only after the config state has left
 * STATE_UNINITIALIZED. After that, observeValue supplies updates on the computation scheduler. The
 * end of the subscription is logged by CallbackRunnable kind 0.
 */
package app.sharedconfig;

import java.io.IOException;

import app.analytics3.MultiActionConsumer;
import app.fcm.BillingConfigHandler;
import analytics.Analytics;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.jakewharton.rxrelay3.BehaviorRelay;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Observes values of the {@link SharedConfig}.
 */
public final class ConfigObserver {

    public static final Logger log = LoggerFactory.getLogger("ConfigObserver");
    /** Same logger as log. */
    public static final Logger LOG = log;

    /**
     * Returns a provider seeded with the stored value of the key, or else defaultValue, and fed by
     * later values of the key. Parse failures never throw out of this method.
     */
    @SuppressWarnings("unchecked")
    public static BehaviorRelay observe(String key, Object defaultValue, Class configClass) {

        // The same adapter parses the stored string here and every update inside observeValue.
        final JsonAdapter adapter = Analytics.moshi().adapter(configClass);
        final BehaviorRelay provider = BehaviorRelay.createDefault(defaultValue);

        SharedConfig config = Analytics.remoteConfig();
        Logger logger = log;
        Object init = defaultValue;
        SharedConfig2 configStore = Analytics.remoteConfig();
        SharedConfig2.State state = (SharedConfig2.State) configStore.getState().getValue();
        if (!SharedConfig2.State.STATE_UNINITIALIZED.equals(state)) {
            String string = configStore.getString(key);
            if (!Strings.isNullOrEmpty(string)) {
                try {
                    Object parsed = adapter.fromJson(string);
                    // A parse that yields null or a value equal to defaultValue leaves init as
                    // defaultValue, and so does an unparseable string after it is logged.
                    if (parsed != null && !parsed.equals(defaultValue)) {
                        logger.debug("Starting with {}={} instead of default: {}", key, parsed, defaultValue);
                        init = parsed;
                    }
                } catch (IOException | JsonDataException e) {
                    logger.error("Failed to parse json for {}\n", key, e);
                }
            }
        }
        // The starting value goes out first, wrapped in Optional, ahead of the updates;
        // distinctUntilChanged then drops any item equal to the one before it.
        Observable values = Observable.concat(Observable.just(Optional.of(init)), config.observeValue(adapter, key).subscribeOn(Schedulers.computation()))
                .distinctUntilChanged();

        // The returned Disposable is not kept, so the subscription lasts until the update stream
        // completes or errors.
        values
                .subscribe(
                        new MultiActionConsumer(2, key, provider),
                        new BillingConfigHandler(key, 2),
                        new CallbackRunnable(key, 0)
                );

        return provider;
    }
}
