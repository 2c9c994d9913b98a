/*
 * Feeds ResetEvent instances from the shared event stream to a CallbackDispatcher built with this
 * reporter and the value 2, with completion ignored. Two key names are read from resources at
 * construction and kept alongside the Crashlytics sink.
 */
package app.analytics2;

import android.content.Context;

import analytics.EventSubscriber;
import analytics.EventsHelper;
import app.dispatch.CallbackDispatcher;
import events.ResetEvent;
import by.rennelor.soltedor.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

/**
 * PlaylistStatus-related property sink.
 */
public final class PlaylistInstalledReporter implements EventSubscriber {

    public final FirebaseCrashlytics sink;

    public final String playlistInstalledUrlProperty;
    public final String channelsInstalledProperty;

    /**
     * PlaylistReporter reads the same two string resources, so both reporters hold identical key
     * names.
     */
    public PlaylistInstalledReporter(Context context, FirebaseCrashlytics sink) {
        this.sink = sink;
        this.playlistInstalledUrlProperty = context.getString(R.string.a_playlist_installed_url_property);
        this.channelsInstalledProperty = context.getString(R.string.a_channels_installed_property);
    }

    @Override
    public final <T> void subscribe(Observable<T> streams) {
        // Every PlaylistStatus is passed on, repeats included, and errors go to
        // Functions.ERROR_CONSUMER rather than EventsHelper.processor.
        streams.compose(EventsHelper.createEmitter(ResetEvent.class))
                .subscribe(new CallbackDispatcher(this, 2),
                        Functions.ERROR_CONSUMER,
                        Functions.EMPTY_ACTION);
    }
}
