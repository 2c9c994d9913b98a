/*
 * Reports playback recoveries. Subscribe forwards root events passing the Labeled filter to a
 * CallbackDispatcher with code 16, and the constructor reads the event name and the reason
 * parameter key from string resources.
 */
package app.analytics3;

import android.content.Context;

import app.dispatch.CallbackDispatcher;
import app.events.Labeled;

import analytics.EventSubscriber;
import analytics.EventsHelper;

import by.rennelor.soltedor.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

public final class PlaybackRecoverLogger implements EventSubscriber {

    public final FirebaseAnalytics analytics;
    public final String playbackRecoverEvent;
    /**
     * Key for the recovery reason, read once and fixed.
     */
    public final String recoverReasonParam;

    public PlaybackRecoverLogger(Context context, FirebaseAnalytics analytics) {
        this.analytics = analytics;
        playbackRecoverEvent = context.getString(R.string.fb_playback_recover);
        recoverReasonParam = context.getString(R.string.fb_playback_recover_reason_param);
    }

    @Override
    public final <T> void subscribe(Observable<T> root) {
        Observable<T> sources =
                root.filter(EventsHelper.isInstance(Labeled.class));
        // Each subscribe call adds one more subscription; errors go to EventsHelper.ERROR_HANDLER.
        sources.subscribe(new CallbackDispatcher(this, 16), EventsHelper.ERROR_HANDLER, Functions.EMPTY_ACTION);
    }

}
