/*
 * Forwards root events passing the NameSource filter to a CallbackDispatcher with code 12, passing
 * each distinct event at most once.
 */
package app.analytics3;

import app.dispatch.CallbackDispatcher;
import app.events.NameSource;

import analytics.EventSubscriber;
import analytics.EventsHelper;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

public final class ScheduledEventLogger implements EventSubscriber {

    public final FirebaseAnalytics analytics;

    public ScheduledEventLogger(FirebaseAnalytics analytics) {
        this.analytics = analytics;
    }

    @Override
    public final <T> void subscribe(Observable<T> root) {
        // distinct() compares by equals and hashCode and remembers every event it has let through
        // for the life of the subscription, so a repeated event is dropped and the remembered set
        // only grows.
        Observable<T> sources =
                root.filter(EventsHelper.isInstance(NameSource.class)).distinct();
        sources.subscribe(new CallbackDispatcher(this, 12), EventsHelper.ERROR_HANDLER, Functions.EMPTY_ACTION);
    }
}
