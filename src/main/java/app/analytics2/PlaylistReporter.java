package app.analytics2;

import android.content.Context;

import analytics.EventSubscriber;
import analytics.EventsHelper;
import app.core.CallbackRouter;
import app.dispatch.CallbackDispatcher;
import app.events.ProgramDetails;
import by.rennelor.soltedor.R;
import defaults.RxDefaults;
import operators.ZipStage;
import properties.PropertySink;
import rx.PublishStep;

/**
 * Program related property sink for all event emitters.
 */
public final class PlaylistReporter implements EventSubscriber {

    public final PropertySink sink;
    public final String playlistInstalledUrlProperty;
    public final String channelsInstalledProperty;

    public PlaylistReporter(Context context, PropertySink sink) {
        // Uses the same two resources as PlaylistInstalledReporter, so both reporters write the
        // same property keys.
        this.sink = sink;
        this.playlistInstalledUrlProperty = context.getString(R.string.a_playlist_installed_url_property);
        this.channelsInstalledProperty = context.getString(R.string.a_channels_installed_property);
    }

    @Override
    public final <T> void subscribe(PublishStep<T> streams) {
        PublishStep programChanges = streams.compose(EventsHelper.createEmitter(ProgramDetails.class));
        CallbackRouter router = new CallbackRouter(1);

        // Program changes are combined with the router through ZipStage, and the combined stream
        // is de-duplicated before reaching the dispatcher.
        new ZipStage<>(programChanges, router)
                .distinctUntilChanged()
                .subscribe(new CallbackDispatcher(this, 5),
                        EventsHelper.processor,
                        RxDefaults.EMPTY_ACTION);
    }
}
