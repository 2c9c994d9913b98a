/*
 * Keeps a FirebaseAnalytics handle and, on subscribe, sends the stream's items, composed through
 * EventsHelper.createEmitter for AuthState, to CallbackDispatcher with selector 8. Errors go to
 * EventsHelper.processor and completion does nothing.
 */
package app.analytics3;

import com.google.firebase.analytics.FirebaseAnalytics;
import analytics.EventsHelper;

public final class AppStartAnalytics implements analytics.EventSubscriber {
    public final FirebaseAnalytics analytics;

    public AppStartAnalytics(FirebaseAnalytics analytics) {
        this.analytics = analytics;
    }

    @Override
    public final <T> void subscribe(io.reactivex.rxjava3.core.Observable<T> publishStep) {
        publishStep.compose(EventsHelper.createEmitter(app.events.AuthState.class)).subscribe(new app.dispatch.CallbackDispatcher(this, 8), EventsHelper.processor, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION);
    }
}
