/*
 * Reports changes to the udpxy setting. Root events passing the UdpxyStatus filter go to a
 * CallbackDispatcher with code 29, and the constructor resolves the event name plus the enabled
 * and URL parameter keys.
 */
package app.analytics3;

import android.content.Context;

import app.dispatch.CallbackDispatcher;
import app.events.UdpxyStatus;

import analytics.EventSubscriber;
import analytics.EventsHelper;

import by.rennelor.soltedor.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

public final class UdpxyChangedLogger implements EventSubscriber {

    public final FirebaseAnalytics analytics;
    public final String udpxyChangedEvent;
    public final String udpxyEnabledParam;
    public final String udpxyUrlParam;

    public UdpxyChangedLogger(Context context, FirebaseAnalytics analytics) {
        this.analytics = analytics;
        udpxyChangedEvent = context.getString(R.string.fb_udpxy_changed_event);
        udpxyEnabledParam = context.getString(R.string.fb_udpxy_changed_enabled_param);
        udpxyUrlParam = context.getString(R.string.fb_udpxy_changed_url_param);
    }

    @Override
    public final <T> void subscribe(Observable<T> root) {
        Observable<T> sources =
                root.filter(EventsHelper.isInstance(UdpxyStatus.class));
        // The Disposable is not kept, so nothing here ends the subscription; errors go to
        // EventsHelper.ERROR_HANDLER.
        sources.subscribe(new CallbackDispatcher(this, 29), EventsHelper.ERROR_HANDLER, Functions.EMPTY_ACTION);
    }
}
