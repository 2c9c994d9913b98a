/*
 * Narrows the shared event stream to PairFactory events and logs each one to Firebase Analytics
 * under the event's own name and bundle. Stream errors go to EventsHelper.processor, and
 * completion does nothing.
 */
package app.analytics3;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

import analytics.EventSubscriber;
import analytics.EventsHelper;
import app.events.PairFactory;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.core.Observable;

/**
 * Reports {@link PairFactory} events to Firebase.
 */
public final class AnalyticsEventReporter implements EventSubscriber {

    public final FirebaseAnalytics analytics;

    public AnalyticsEventReporter(FirebaseAnalytics analytics) {
        this.analytics = analytics;
    }

    @Override
    public <T> void subscribe(@NonNull Observable<T> step) {
        // Runs through EventsHelper.processor on Functions.EMPTY_ACTION, like the other reporters.
        step
                .<PairFactory>compose(EventsHelper.createEmitter(PairFactory.class))
                .subscribe(
                        this::logEvent,
                        EventsHelper.processor,
                        Functions.EMPTY_ACTION
                );
    }

    /**
     * The event supplies both its name and its parameters, so this reporter reads no string
     * resources.
     */
    private void logEvent(@NonNull PairFactory event) {
        analytics.logEvent(event.getName(), event.getBundle());
    }
}
