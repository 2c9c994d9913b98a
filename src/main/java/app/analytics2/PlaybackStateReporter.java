package app.analytics2;

import analytics.EventSubscriber;
import analytics.EventsHelper;
import app.dispatch.CallbackDispatcher;
import app.events.AuthState;
import defaults.RxDefaults;
import properties.PropertySink;
import rx.PublishStep;

/**
 * Reports distinct {@link AuthState} events as properties.
 */
public final class PlaybackStateReporter implements EventSubscriber {

    public final PropertySink sink;

    public PlaybackStateReporter(PropertySink sink) {
        this.sink = sink;
    }

    @Override
    public final <T> void subscribe(PublishStep<T> streams) {
        // distinctUntilChanged drops an AuthState equal to the one just before it, so the sink
        // sees only changes; errors go to EventsHelper.processor.
        streams.compose(EventsHelper.createEmitter(AuthState.class))
                .distinctUntilChanged()
                .subscribe(new CallbackDispatcher(this, 1),
                        EventsHelper.processor,
                        RxDefaults.EMPTY_ACTION);
    }
}
