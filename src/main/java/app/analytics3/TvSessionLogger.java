/*
 * Reports TV viewing sessions. The constructor resolves the session event name and seven parameter
 * keys from fb_tv_session_* resources, and subscribe passes root events that get through the
 * TvSessionState filter to a CallbackDispatcher with code 28.
 */
package app.analytics3;

import android.content.Context;

import app.dispatch.CallbackDispatcher;
import app.events.TvSessionState;

import analytics.EventSubscriber;
import analytics.EventsHelper;

import by.rennelor.soltedor.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

public final class TvSessionLogger implements EventSubscriber {

    public final FirebaseAnalytics analytics;
    public final String tvSessionEvent;
    /**
     * Session parameter keys, all read once and never reassigned, so a configuration change after
     * construction leaves them as they were.
     */
    public final String sessionDurationSecParam;
    public final String tuneParam;
    public final String watchedParam;
    public final String bufferingParam;
    public final String loadRetriesParam;
    public final String errorParam;
    public final String recoversParam;

    public TvSessionLogger(Context context, FirebaseAnalytics analytics) {
        this.analytics = analytics;
        tvSessionEvent = context.getString(R.string.fb_tv_session_event);
        sessionDurationSecParam = context.getString(R.string.fb_tv_session_duration_sec_param);
        tuneParam = context.getString(R.string.fb_tv_session_tune_param);
        watchedParam = context.getString(R.string.fb_tv_session_watched);
        bufferingParam = context.getString(R.string.fb_tv_session_buffering_param);
        loadRetriesParam = context.getString(R.string.fb_tv_session_load_retries_param);
        errorParam = context.getString(R.string.fb_tv_session_error_param);
        recoversParam = context.getString(R.string.fb_tv_session_recovers_param);
    }

    @Override
    public final <T> void subscribe(Observable<T> root) {
        Observable<T> sessions =
                root.filter(EventsHelper.isInstance(TvSessionState.class));

        // Errors go to EventsHelper.ERROR_HANDLER and completion does nothing; repeating subscribe
        // on the same root doubles the deliveries.
        sessions.subscribe(new CallbackDispatcher(this, 28), EventsHelper.ERROR_HANDLER, Functions.EMPTY_ACTION);
    }
}
