/*
 * Reports disabled previews, but only in builds where BuildFlags.previewsEnabled is true; in that
 * case subscribe forwards root events passing the SessionSnapshot filter to a CallbackDispatcher
 * with code 21. The constructor reads the event name and two parameter keys either way.
 */
package app.analytics3;

import android.content.Context;

import app.dispatch.CallbackDispatcher;
import app.events.SessionSnapshot;

import analytics.EventSubscriber;
import analytics.EventsHelper;

import by.rennelor.soltedor.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import device.BuildFlags;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

public final class PreviewDisabledLogger implements EventSubscriber {
    public final FirebaseAnalytics analytics;
    public final String previewDisabledEvent;
    public final String previewsChannelParam;
    public final String previewParam;

    public PreviewDisabledLogger(Context context, FirebaseAnalytics analytics) {
        this.analytics = analytics;
        previewDisabledEvent = context.getString(R.string.fb_preview_disabled);
        previewsChannelParam = context.getString(R.string.fb_preview_disabled_previews_channel);
        previewParam = context.getString(R.string.fb_preview_disabled_preview);
    }

    @Override
    public final <T> void subscribe(Observable<T> root) {
        // The flag is read when subscribe runs; if it is false, nothing subscribes, and a later
        // change to the flag does not add a subscription.
        if (!BuildFlags.previewsEnabled) {
            // these logs relate to previewing features only
            return;
        }

        Observable<T> sources =
                root.filter(EventsHelper.isInstance(SessionSnapshot.class));
        sources.subscribe(new CallbackDispatcher(this, 21), EventsHelper.ERROR_HANDLER, Functions.EMPTY_ACTION);
    }
}
