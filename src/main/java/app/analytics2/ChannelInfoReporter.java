/*
 * Subscribes a Crashlytics-backed reporter to a shared event stream. Only ChannelState events
 * pass, and consecutive duplicates are dropped. Each remaining event goes to a CallbackDispatcher
 * built with this reporter and the value 4. Errors are handed to EventsHelper.processor, and
 * completion is ignored.
 */
package app.analytics2;

import android.content.Context;

import analytics.EventSubscriber;
import analytics.EventsHelper;
import app.dispatch.CallbackDispatcher;
import app.events.ChannelState;
import by.rennelor.soltedor.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

/**
 * Channels-related property sink for all event emitters.
 */
public final class ChannelInfoReporter implements EventSubscriber {

    public final FirebaseCrashlytics sink;
    public final String channelTitleProperty;
    public final String playbackVideoSizeProperty;

    /**
     * Both Crashlytics key names are read from string resources once, here, so the Context itself
     * is not kept after construction.
     */
    public ChannelInfoReporter(Context context, FirebaseCrashlytics sink) {
        this.sink = sink;
        this.channelTitleProperty = context.getString(R.string.a_channel_title_property);
        this.playbackVideoSizeProperty = context.getString(R.string.a_playback_video_size);
    }

    @Override
    public final <T> void subscribe(Observable<T> streams) {
        streams.compose(EventsHelper.createEmitter(ChannelState.class))
                .distinctUntilChanged()
                .subscribe(new CallbackDispatcher(this, 4),
                        EventsHelper.processor,
                        Functions.EMPTY_ACTION);
    }
}
