/*
 * Forwards StreamInfo events from the shared event stream to a CallbackDispatcher built with this
 * reporter and the value 6, minus consecutive duplicates. Errors are sent to
 * EventsHelper.processor, and completion is ignored.
 */
package app.analytics2;

import android.content.Context;

import analytics.EventSubscriber;
import analytics.EventsHelper;
import app.dispatch.CallbackDispatcher;
import app.events.StreamInfo;
import by.rennelor.soltedor.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

/**
 * Stream info-related property sink for all event emitters.
 */
public final class StreamInfoReporter implements EventSubscriber {

    public final FirebaseCrashlytics sink;
    public final String streamTypeProperty;
    public final String streamUrlProperty;

    /**
     * The stream type and stream address key names are resolved from string resources once, here;
     * the sink is kept for later writes.
     */
    public StreamInfoReporter(Context context, FirebaseCrashlytics sink) {
        this.sink = sink;
        this.streamTypeProperty = context.getString(R.string.a_stream_type_property);
        this.streamUrlProperty = context.getString(R.string.a_stream_url_property);
    }

    @Override
    public final <T> void subscribe(Observable<T> streams) {
        streams.compose(EventsHelper.createEmitter(StreamInfo.class))
                .distinctUntilChanged()
                .subscribe(new CallbackDispatcher(this, 6),
                        EventsHelper.processor,
                        Functions.EMPTY_ACTION);
    }
}
