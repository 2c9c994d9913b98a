/*
 * Logs each SessionTrimBase item from the shared event stream to Firebase Analytics as one event
 * carrying kind and reason parameters. The event and parameter names are read from string
 * resources once in the constructor, so each item only builds and logs a two-entry bundle.
 */
package app.analytics3;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import by.rennelor.soltedor.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import analytics.EventSubscriber;
import analytics.EventsHelper;
import app.events.SessionTrimBase;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.core.Observable;

/**
 * Reports {@link SessionTrimBase} notifications to Firebase.
 */
public final class SessionMemoryTrimReporter implements EventSubscriber {

    public final FirebaseAnalytics analytics;

    public final String sessionMemoryTrimEvent;

    public final String kindParam;
    public final String reasonParam;

    public SessionMemoryTrimReporter(Context context, FirebaseAnalytics analytics) {
        this.analytics = analytics;

        sessionMemoryTrimEvent = context.getString(R.string.fb_session_memory_trim);

        kindParam = context.getString(R.string.fb_session_memory_trim_kind_param);
        reasonParam = context.getString(R.string.fb_session_memory_trim_reason_param);
    }

    @Override
    public <T> void subscribe(@NonNull Observable<T> step) {
        // createEmitter narrows the stream to SessionTrimBase items; errors go to
        // EventsHelper.processor and completion does nothing.
        step
                .<SessionTrimBase>compose(EventsHelper.createEmitter(SessionTrimBase.class))
                .subscribe(
                        this::sessionMemoryTrimEvent,
                        EventsHelper.processor,
                        Functions.EMPTY_ACTION
                );
    }

    private void sessionMemoryTrimEvent(@NonNull SessionTrimBase item) {
        // The capacity of 2 matches the two parameters put below, and both values are stored
        // exactly as the item's kind and reason methods return them.
        Bundle params = new Bundle(2);
        params.putString(kindParam, item.kind());
        params.putString(reasonParam, item.reason());
        analytics.logEvent(sessionMemoryTrimEvent, params);
    }
}
