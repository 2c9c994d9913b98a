/*
 * Reports watching time per channel. The constructor resolves the event name and the URL, channel
 * title, watching and buffering keys, and subscribe forwards root events passing the
 * WatchingTvBase filter to the app.dispatch2 CallbackDispatcher with code 1.
 */
package app.analytics3;

import android.content.Context;

import app.dispatch2.CallbackDispatcher;
import app.events.WatchingTvBase;

import analytics.EventSubscriber;
import analytics.EventsHelper;

import by.rennelor.soltedor.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

public final class WatchingTvLogger implements EventSubscriber {
    public final FirebaseAnalytics analytics;
    public final String watchingTvEvent;
    public final String urlParam;
    public final String channelTitleParam;
    /**
     * Keys from the fb_watching_tv_watching_ms and fb_watching_tv_buffering_ms resources.
     */
    public final String watchingMsParam;
    public final String bufferingMsParam;

    public WatchingTvLogger(Context context, FirebaseAnalytics analytics) {
        this.analytics = analytics;
        watchingTvEvent = context.getString(R.string.fb_watching_tv_event);
        urlParam = context.getString(R.string.fb_watching_tv_url_param);
        channelTitleParam = context.getString(R.string.fb_watching_tv_channel_title_param);
        watchingMsParam = context.getString(R.string.fb_watching_tv_watching_ms_param);
        bufferingMsParam = context.getString(R.string.fb_watching_tv_buffering_ms_param);

    }

    @Override
    public final <T> void subscribe(Observable<T> root) {
        Observable<T> sources =
                root.filter(EventsHelper.isInstance(WatchingTvBase.class));
        // Code 1 belongs to app.dispatch2.CallbackDispatcher, not the app.dispatch class most
        // other loggers use; errors go to EventsHelper.ERROR_HANDLER.
        sources.subscribe(new CallbackDispatcher(this, 1), EventsHelper.ERROR_HANDLER, Functions.EMPTY_ACTION);
    }
}
