/*
 * Logs incoming deep links. The constructor resolves the event name and parameter names from
 * string resources, and subscribe hands each root event that passes the
 * EventsHelper.isInstance(IdSource.class) filter to a CallbackDispatcher made from this logger and
 * code 13.
 */
package app.analytics3;

import android.content.Context;

import app.dispatch.CallbackDispatcher;
import app.events.IdSource;

import analytics.EventSubscriber;
import analytics.EventsHelper;

import by.rennelor.soltedor.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

public final class DeepLinkLogger implements EventSubscriber {

    /**
     * The event and parameter names are read once from resources and never change afterwards.
     */
    public final FirebaseAnalytics analytics;
    public final String deepLinkEvent;
    public final String deepLinkUriParam;
    public final String deepLinkErrorParam;
    public final String deepLinkHostParam;
    public final String deepLinkPathParam;

    public DeepLinkLogger(Context context, FirebaseAnalytics analytics) {
        this.analytics = analytics;
        deepLinkEvent = context.getString(R.string.fb_deep_link_received);
        deepLinkUriParam = context.getString(R.string.fb_deep_link_received_uri);
        deepLinkErrorParam = context.getString(R.string.fb_deep_link_received_error);
        deepLinkHostParam = context.getString(R.string.fb_deep_link_received_host);
        deepLinkPathParam = context.getString(R.string.fb_deep_link_received_path);
    }

    @Override
    public final <T> void subscribe(Observable<T> root) {
        Observable<T> sources =
                root.filter(EventsHelper.isInstance(IdSource.class));
        // Each call adds a new subscription, so subscribing twice to one root delivers each event
        // twice; the returned Disposable is not kept.
        sources.subscribe(new CallbackDispatcher(this, 13), EventsHelper.ERROR_HANDLER, Functions.EMPTY_ACTION);
    }
}
