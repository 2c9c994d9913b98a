/*
 * Records network status as Crashlytics custom keys. Events from the shared stream are narrowed to
 * NetworkStatusBase instances and passed through DispatchingCallbacks(0). They are then delivered
 * to a CallbackDispatcher built with this reporter and the value 3. Errors go to
 * EventsHelper.processor, and completion does nothing. putProperty writes into the sink, and the
 * nine key names it can be given are resolved from resources at construction.
 */
package app.analytics2;

import android.content.Context;

import analytics.EventSubscriber;
import analytics.EventsHelper;
import app.appcheck.DispatchingCallbacks;
import app.events.NetworkStatusBase;
import app.dispatch.CallbackDispatcher;
import by.rennelor.soltedor.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

/**
 * Network-related property sink for all event emitters.
 */
public final class NetworkStateReporter implements EventSubscriber {

    /**
     * Crashlytics instance that receives each custom key written by putProperty.
     */
    public final FirebaseCrashlytics sink;
    public final String networkTypeProperty;
    public final String networkSubTypeProperty;
    public final String networkStateProperty;
    public final String networkStateDetailedProperty;
    public final String networkIsAvailableProperty;
    public final String networkIsFailoverProperty;
    public final String networkIsRoamingProperty;
    public final String networkFailReasonProperty;
    public final String networkExtraInfoProperty;

    /**
     * Resolves each key name from string resources once, so every later write reuses the same
     * strings and the Context is not retained.
     */
    public NetworkStateReporter(Context context, FirebaseCrashlytics sink) {
        this.sink = sink;
        this.networkTypeProperty = context.getString(R.string.a_network_type_property);
        this.networkSubTypeProperty = context.getString(R.string.a_network_sub_type_property);
        this.networkStateProperty = context.getString(R.string.a_network_state_property);
        this.networkStateDetailedProperty = context.getString(R.string.a_network_state_detailed_property);
        this.networkIsAvailableProperty = context.getString(R.string.a_network_is_available_property);
        this.networkIsFailoverProperty = context.getString(R.string.a_network_is_failover_property);
        this.networkIsRoamingProperty = context.getString(R.string.a_network_is_roaming_property);
        this.networkFailReasonProperty = context.getString(R.string.a_network_fail_reason_property);
        this.networkExtraInfoProperty = context.getString(R.string.a_network_extra_info_property);
    }

    @Override
    public final <T> void subscribe(Observable<T> streams) {
        // Only the network status events pass. There is no distinctUntilChanged step, so repeated
        // network states are all reported.
        streams.filter(EventsHelper.isInstance(NetworkStatusBase.class)).compose(new DispatchingCallbacks(0))
                .subscribe(new CallbackDispatcher(this, 3),
                        EventsHelper.processor,
                        Functions.EMPTY_ACTION);
    }

    // Null values are stored as empty strings.
    public final void putProperty(String key, String value) {
        // Because null is replaced before the call, a missing value overwrites any earlier value
        // of that key with "" instead of being passed on as null.
        value = value != null ? value : "";
        sink.setCustomKey(key, value);
    }
}
