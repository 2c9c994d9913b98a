package app.analytics3;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

import analytics.EventSubscriber;
import analytics.EventsHelper;
import app.events.PairFactory;
import functions.Schedulers;
import reactive.PublishStep;

/**
 * Reports {@link PairFactory} events to Firebase.
 */
public final class AnalyticsEventReporter implements EventSubscriber {

    public final FirebaseAnalytics analytics;

    public AnalyticsEventReporter(FirebaseAnalytics analytics) {
        this.analytics = analytics;
    }

    @Override
    public <T> void subscribe(@NonNull PublishStep<T> step) {
        // Runs through EventsHelper.processor on Schedulers.DEFAULT, like the other reporters.
        step
                .ofType(EventsHelper.createEmitter(PairFactory.class))
                .subscribeWith(
                        this::logEvent,
                        EventsHelper.processor,
                        Schedulers.DEFAULT
                );
    }

    /**
     * Name and parameters are taken from the event unchanged, so whoever builds a PairFactory
     * decides both.
     */
    private void logEvent(@NonNull PairFactory event) {
        analytics.a(event.getBundle(), event.getName());
    }
}
