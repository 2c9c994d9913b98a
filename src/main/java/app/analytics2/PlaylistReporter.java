/*
 * Passes ProgramDetails events from the shared stream through a CallbackRouter predicate and drops
 * consecutive repeats. The remaining events go to a CallbackDispatcher built with this reporter
 * and the value 5. Errors go to EventsHelper.processor, and completion is ignored.
 */
package app.analytics2;

import android.content.Context;

import analytics.EventSubscriber;
import analytics.EventsHelper;
import app.core.CallbackRouter;
import app.dispatch.CallbackDispatcher;
import app.events.ProgramDetails;
import by.rennelor.soltedor.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import io.reactivex.rxjava3.internal.operators.observable.ObservableFilter;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

/**
 * Program related property sink for all event emitters.
 */
public final class PlaylistReporter implements EventSubscriber {

    public final FirebaseCrashlytics sink;
    public final String playlistInstalledUrlProperty;
    public final String channelsInstalledProperty;

    public PlaylistReporter(Context context, FirebaseCrashlytics sink) {
        this.sink = sink;
        this.playlistInstalledUrlProperty = context.getString(R.string.a_playlist_installed_url_property);
        this.channelsInstalledProperty = context.getString(R.string.a_channels_installed_property);
    }

    @Override
    public final <T> void subscribe(Observable<T> streams) {
        Observable programChanges = streams.compose(EventsHelper.createEmitter(ProgramDetails.class));
        CallbackRouter router = new CallbackRouter(1);

        // ObservableFilter keeps only the items for which the router, built with the value 1,
        // returns true. Filtering runs before distinctUntilChanged, so duplicates are judged only
        // among items that passed.
        new ObservableFilter<>(programChanges, router)
                .distinctUntilChanged()
                .subscribe(new CallbackDispatcher(this, 5),
                        EventsHelper.processor,
                        Functions.EMPTY_ACTION);
    }
}
