package app.analytics3;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import by.rennelor.soltedor.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import analytics.EventSubscriber;
import analytics.EventsHelper;
import app.events.SessionWarningBase;
import functions.Schedulers;
import reactive.PublishStep;

/**
 * Reports {@link SessionWarningBase} to Firebase.
 */
public final class SessionWarningReporter implements EventSubscriber {

    public final FirebaseAnalytics analytics;

    public final String sessionWarningEvent;

    public final String reasonParam;

    /**
     * The event name and its single reason key are read from string resources here and stay fixed
     * for the reporter's life.
     */
    public SessionWarningReporter(Context context, FirebaseAnalytics analytics) {
        this.analytics = analytics;

        sessionWarningEvent = context.getString(R.string.fb_session_warning);

        reasonParam = context.getString(R.string.fb_session_warning_reason_param);
    }

    @Override
    public <T> void subscribe(@NonNull PublishStep<T> step) {
        step
                .ofType(EventsHelper.createEmitter(SessionWarningBase.class))
                .subscribeWith(
                        this::sessionWarningEvent,
                        EventsHelper.processor,
                        Schedulers.DEFAULT
                );
    }

    /**
     * Each warning becomes one event holding only its reason, copied as given. Capacity 1 fits
     * that single key.
     */
    private void sessionWarningEvent(@NonNull SessionWarningBase warning) {
        Bundle params = new Bundle(1);
        params.putString(reasonParam, warning.reason());

        analytics.a(params, sessionWarningEvent);
    }
}
