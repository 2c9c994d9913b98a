/*
 * Logs each DataUriBase item from the shared event stream to Firebase Analytics as one event whose
 * single parameter is the item's URI. The event and parameter names come from string resources
 * read once in the constructor.
 */
package app.analytics3;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import by.rennelor.soltedor.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import analytics.EventSubscriber;
import analytics.EventsHelper;
import app.events.DataUriBase;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.core.Observable;

/**
 * Reports {@link DataUriBase} to Firebase.
 */
public final class SetupDataUriReporter implements EventSubscriber {

    public final FirebaseAnalytics analytics;

    public final String setupDataUriEvent;
    public final String setupDataUriParam;

    public SetupDataUriReporter(Context context, FirebaseAnalytics analytics) {
        this.analytics = analytics;

        setupDataUriEvent = context.getString(R.string.a_setup_data_uri_event);
        setupDataUriParam = context.getString(R.string.a_setup_data_uri_param);
    }

    @Override
    public <T> void subscribe(@NonNull Observable<T> step) {
        // createEmitter narrows the stream to DataUriBase items; errors go to
        // EventsHelper.processor and completion does nothing.
        step
                .<DataUriBase>compose(EventsHelper.createEmitter(DataUriBase.class))
                .subscribe(
                        this::setupDataUri,
                        EventsHelper.processor,
                        Functions.EMPTY_ACTION
                );
    }

    private void setupDataUri(@NonNull DataUriBase item) {
        Bundle params = new Bundle(1);
        // The URI is logged as returned by getUri, with no encoding, unlike the program path in
        // the recording reporter.
        params.putString(setupDataUriParam, item.getUri());
        analytics.logEvent(setupDataUriEvent, params);
    }
}
