/*
 * Logs each SessionWarningBase item from the shared event stream to Firebase Analytics as a single
 * event whose only parameter is the warning's reason. The event and parameter names are resolved
 * from string resources once in the constructor.
 */
package app.analytics3;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import by.rennelor.soltedor.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import analytics.EventSubscriber;
import analytics.EventsHelper;
import app.events.SessionWarningBase;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.core.Observable;

/**
 * Reports {@link SessionWarningBase} to Firebase.
 */
public final class SessionWarningReporter implements EventSubscriber {

    public final FirebaseAnalytics analytics;

    public final String sessionWarningEvent;

    public final String reasonParam;

    public SessionWarningReporter(Context context, FirebaseAnalytics analytics) {
        this.analytics = analytics;

        sessionWarningEvent = context.getString(R.string.fb_session_warning);

        reasonParam = context.getString(R.string.fb_session_warning_reason_param);
    }

    @Override
    public <T> void subscribe(@NonNull Observable<T> step) {
        // createEmitter keeps only SessionWarningBase items; errors go to EventsHelper.processor
        // and completion does nothing.
        step
                .<SessionWarningBase>compose(EventsHelper.createEmitter(SessionWarningBase.class))
                .subscribe(
                        this::sessionWarningEvent,
                        EventsHelper.processor,
                        Functions.EMPTY_ACTION
                );
    }

    private void sessionWarningEvent(@NonNull SessionWarningBase warning) {
        // The capacity of 1 matches the single reason parameter, which holds whatever string the
        // warning's reason method returns.
        Bundle params = new Bundle(1);
        params.putString(reasonParam, warning.reason());

        analytics.logEvent(sessionWarningEvent, params);
    }
}
