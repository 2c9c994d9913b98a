/*
 * Resolves the time-shift Firebase event and parameter names from string resources. On subscribe
 * it attaches three BundleEventConsumer subscriptions to the same stream, one each for
 * ProgressInfo, TitleSource and LevelInfo items. Each consumer reads the names and the
 * FirebaseAnalytics handle back from this object to build and log its Bundle.
 */
package app.analytics3;

import android.content.Context;

import by.rennelor.soltedor.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.events.LevelInfo;
import app.events.ProgressInfo;
import app.events.TitleSource;
import analytics.EventsHelper;

public final class TimeShiftAnalytics implements analytics.EventSubscriber {
    public final FirebaseAnalytics analytics;
    public final String pauseCurrentPosParam;
    public final String typeParam;
    public final String pauseEvent;
    public final String seekToEvent;
    public final String speedEvent;
    public final String speedParam;

    /**
     * typeParam is shared by all three events; only pause and speed add a second parameter.
     */
    public TimeShiftAnalytics(Context context, FirebaseAnalytics firebaseAnalytics) {
        this.analytics = firebaseAnalytics;
        this.pauseEvent = context.getString(R.string.fb_time_shift_pause_event);
        this.pauseCurrentPosParam = context.getString(R.string.fb_time_shift_pause_current_pos_param);
        this.seekToEvent = context.getString(R.string.fb_time_shift_seek_to_event);
        this.speedEvent = context.getString(R.string.fb_time_shift_speed_event);
        this.speedParam = context.getString(R.string.fb_time_shift_speed_param);
        this.typeParam = context.getString(R.string.fb_time_shift_type_param);
    }

    @Override
    public final <T> void subscribe(io.reactivex.rxjava3.core.Observable<T> publishStep) {
        // Consumer types 0, 1 and 2 must match the item classes these emitters are created for, or
        // the casts in BundleEventConsumer fail.
        publishStep.compose(EventsHelper.createEmitter(ProgressInfo.class)).subscribe(new BundleEventConsumer(this, 0), EventsHelper.processor, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION);
        publishStep.compose(EventsHelper.createEmitter(TitleSource.class)).subscribe(new BundleEventConsumer(this, 1), EventsHelper.processor, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION);
        publishStep.compose(EventsHelper.createEmitter(LevelInfo.class)).subscribe(new BundleEventConsumer(this, 2), EventsHelper.processor, io.reactivex.rxjava3.internal.functions.Functions.EMPTY_ACTION);
    }
}
