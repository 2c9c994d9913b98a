/*
 * Forwards AuthState events from the shared stream to a CallbackDispatcher built with this
 * reporter and the value 1, with consecutive repeats removed. Errors go to EventsHelper.processor,
 * and completion is ignored.
 */
package app.analytics2;

import analytics.EventSubscriber;
import analytics.EventsHelper;
import app.dispatch.CallbackDispatcher;
import app.events.AuthState;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

/**
 * Reports distinct {@link AuthState} events as properties.
 */
public final class PlaybackStateReporter implements EventSubscriber {

    /**
     * Unlike the other reporters here, this one needs no Context, because it reads no key names
     * from resources.
     */
    public final FirebaseCrashlytics sink;

    public PlaybackStateReporter(FirebaseCrashlytics sink) {
        this.sink = sink;
    }

    @Override
    public final <T> void subscribe(Observable<T> streams) {
        streams.compose(EventsHelper.createEmitter(AuthState.class))
                .distinctUntilChanged()
                .subscribe(new CallbackDispatcher(this, 1),
                        EventsHelper.processor,
                        Functions.EMPTY_ACTION);
    }
}
