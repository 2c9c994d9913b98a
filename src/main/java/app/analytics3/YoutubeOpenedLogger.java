/*
 * Logs the fb_youtube_opened event. The constructor resolves the event name plus the URL and
 * package id keys, and subscribe forwards root events passing the Heading filter to the
 * app.dispatch2 CallbackDispatcher with code 2.
 */
package app.analytics3;

import android.content.Context;

import app.dispatch2.CallbackDispatcher;
import app.events.Heading;

import analytics.EventSubscriber;
import analytics.EventsHelper;

import by.rennelor.soltedor.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

public final class YoutubeOpenedLogger implements EventSubscriber {
    public final FirebaseAnalytics analytics;
    public final String youtubeOpenedEvent;
    public final String youtubeUrlParam;
    public final String youtubePackageIdParam;

    public YoutubeOpenedLogger(Context context, FirebaseAnalytics analytics) {
        this.analytics = analytics;
        youtubeOpenedEvent = context.getString(R.string.fb_youtube_opened);
        youtubeUrlParam = context.getString(R.string.fb_youtube_opened_url);
        youtubePackageIdParam = context.getString(R.string.fb_youtube_opened_package_id);
    }

    @Override
    public final <T> void subscribe(Observable<T> root) {
        Observable<T> sources =
                root.filter(EventsHelper.isInstance(Heading.class));
        // Errors go to EventsHelper.ERROR_HANDLER; each subscribe call adds one more subscription,
        // and the Disposable is dropped.
        sources.subscribe(new CallbackDispatcher(this, 2), EventsHelper.ERROR_HANDLER, Functions.EMPTY_ACTION);
    }
}
