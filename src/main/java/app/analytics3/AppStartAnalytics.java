package app.analytics3;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class AppStartAnalytics implements analytics.EventSubscriber {
    public final FirebaseAnalytics analytics;

    public AppStartAnalytics(FirebaseAnalytics analytics) {
        this.analytics = analytics;
    }

    @Override
    public final <T> void subscribe(mh.u_2<T> publishStep) {
        // Only AuthState events are handled, through CallbackDispatcher kind 8 with this instance.
        publishStep.k(analytics.EventsHelper.createEmitter(app.events.AuthState.class)).F(new app.dispatch.CallbackDispatcher(this, 8), analytics.EventsHelper.processor, sh.a_2.c);
    }
}
