package app.analytics2;

import android.content.Context;

import analytics.EventSubscriber;
import analytics.EventsHelper;
import app.dispatch.CallbackDispatcher;
import app.events.PlaylistStatus;
import by.rennelor.soltedor.R;
import defaults.RxDefaults;
import properties.PropertySink;
import rx.PublishStep;

/**
 * PlaylistStatus-related property sink.
 */
public final class PlaylistInstalledReporter implements EventSubscriber {

    public final PropertySink sink;

    public final String playlistInstalledUrlProperty;
    public final String channelsInstalledProperty;

    public PlaylistInstalledReporter(Context context, PropertySink sink) {
        this.sink = sink;
        // Property keys come from string resources and are resolved once; PlaylistReporter reads
        // the same two resources, so both write the same properties.
        this.playlistInstalledUrlProperty = context.getString(R.string.a_playlist_installed_url_property);
        this.channelsInstalledProperty = context.getString(R.string.a_channels_installed_property);
    }

    @Override
    public final <T> void subscribe(PublishStep<T> streams) {
        // Every PlaylistStatus is passed on, repeats included, and errors go to
        // RxDefaults.ERROR_CONSUMER rather than EventsHelper.processor.
        streams.compose(EventsHelper.createEmitter(PlaylistStatus.class))
                .subscribe(new CallbackDispatcher(this, 2),
                        RxDefaults.ERROR_CONSUMER,
                        RxDefaults.EMPTY_ACTION);
    }
}
