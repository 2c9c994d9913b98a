/*
 * Reports that playback stopped. Root events passing the Empty filter go to a CallbackDispatcher
 * with code 17. The only name resolved is the event name, so no parameter keys are held.
 */
package app.analytics3;

import android.content.Context;

import app.dispatch.CallbackDispatcher;
import app.events.Empty;

import analytics.EventSubscriber;
import analytics.EventsHelper;

import by.rennelor.soltedor.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

public final class PlaybackStoppedLogger implements EventSubscriber {

    public final FirebaseAnalytics analytics;
    public final String playbackStoppedEvent;

    public PlaybackStoppedLogger(Context context, FirebaseAnalytics analytics) {
        this.analytics = analytics;
        playbackStoppedEvent = context.getString(R.string.fb_playback_stopped);
    }

    @Override
    public final <T> void subscribe(Observable<T> root) {
        Observable<T> sources =
                root.filter(EventsHelper.isInstance(Empty.class));
        // Errors go to EventsHelper.ERROR_HANDLER; the returned Disposable is not kept.
        sources.subscribe(new CallbackDispatcher(this, 17), EventsHelper.ERROR_HANDLER, Functions.EMPTY_ACTION);
    }
}
