/*
 * Hands events passing the SessionExtension filter to MultiActionConsumer with code 0, together
 * with a Bundle carrying a fixed extend_session flag of 1.
 */
package app.analytics3;

import android.os.Bundle;

import app.events.SessionExtension;

import analytics.EventSubscriber;
import analytics.EventsHelper;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

public final class SessionExtendLogger implements EventSubscriber {

    public final FirebaseAnalytics analytics;

    public SessionExtendLogger(FirebaseAnalytics analytics) {
        this.analytics = analytics;
    }
    @Override
    public final <T> void subscribe(Observable<T> root) {
        // One Bundle is created per subscribe call and shared by every event that subscription
        // delivers, rather than built per event.
        Bundle properties = new Bundle();
        properties.putLong("extend_session", 1);

        Observable<T> session =
                root.filter(EventsHelper.isInstance(SessionExtension.class));
        session.subscribe(new MultiActionConsumer(0, this, properties), EventsHelper.ERROR_HANDLER, Functions.EMPTY_ACTION);
    }
}
