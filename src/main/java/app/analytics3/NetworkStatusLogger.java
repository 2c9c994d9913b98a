/*
 * Watches network status events. Subscribe keeps the root events that pass the NetworkStatusBase
 * filter and gives each one to a CallbackDispatcher with code 10. Of the names the constructor
 * reads from string resources, only networkTypeProperty is stored.
 */
package app.analytics3;

import android.content.Context;

import app.events.NetworkStatusBase;
import app.dispatch.CallbackDispatcher;

import analytics.EventSubscriber;
import analytics.EventsHelper;

import by.rennelor.soltedor.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

public final class NetworkStatusLogger implements EventSubscriber {

    public final FirebaseAnalytics analytics;
    /**
     * Key read once in the constructor and fixed afterwards; apart from it, the only state this
     * class holds is the analytics instance.
     */
    public final String networkTypeProperty;

    public NetworkStatusLogger(Context context, FirebaseAnalytics analytics) {
        this.analytics = analytics;
        networkTypeProperty = context.getString(R.string.fb_network_type_property);
        context.getString(R.string.fb_network_status);
        context.getString(R.string.fb_network_status_type_param);
        context.getString(R.string.fb_network_status_sub_type_param);
        context.getString(R.string.fb_network_status_state_param);
        context.getString(R.string.fb_network_status_state_detailed_param);
        context.getString(R.string.fb_network_status_is_available_param);
        context.getString(R.string.fb_network_status_is_failover_param);
        context.getString(R.string.fb_network_status_is_roaming_param);
        context.getString(R.string.fb_network_status_fail_reason_param);
        context.getString(R.string.fb_network_status_extra_info_param);
    }

    @Override
    public final <T> void subscribe(Observable<T> root) {
        // Only the network status events pass; their type name becomes the user property.
        Observable<T> networks =
                root.filter(EventsHelper.isInstance(NetworkStatusBase.class));
        // Errors end up in EventsHelper.ERROR_HANDLER and completion is ignored through
        // Functions.EMPTY_ACTION; calling subscribe again on the same root adds a second
        // subscription.
        networks.subscribe(new CallbackDispatcher(this, 10), EventsHelper.ERROR_HANDLER, Functions.EMPTY_ACTION);
    }
}
