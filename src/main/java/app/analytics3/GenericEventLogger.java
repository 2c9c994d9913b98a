/*
 * Forwards every root event passing the ExtraSource filter to a CallbackDispatcher with code 11.
 * Unlike most loggers here it takes no Context and holds no resource names, only the
 * FirebaseAnalytics instance.
 */
package app.analytics3;

import app.dispatch.CallbackDispatcher;
import app.events.ExtraSource;

import analytics.EventSubscriber;
import analytics.EventsHelper;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

public final class GenericEventLogger implements EventSubscriber {

    public final FirebaseAnalytics analytics;

    public GenericEventLogger(FirebaseAnalytics analytics) {
        this.analytics = analytics;
    }

    @Override
    public final <T> void subscribe(Observable<T> root) {
        Observable<T> sources =
                root.filter(EventsHelper.isInstance(ExtraSource.class));
        // Errors go to EventsHelper.ERROR_HANDLER; completion does nothing.
        sources.subscribe(new CallbackDispatcher(this, 11), EventsHelper.ERROR_HANDLER, Functions.EMPTY_ACTION);
    }
}
