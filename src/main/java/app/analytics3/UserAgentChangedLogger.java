/*
 * Reports player user agent changes. The constructor resolves the event name and the mode, custom
 * value and force parameter keys, and subscribe sends root events passing the ProgramSource filter
 * to a CallbackDispatcher with code 18.
 */
package app.analytics3;

import android.content.Context;

import app.dispatch.CallbackDispatcher;
import app.events.ProgramSource;

import analytics.EventSubscriber;
import analytics.EventsHelper;

import by.rennelor.soltedor.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

public final class UserAgentChangedLogger implements EventSubscriber {

    public final FirebaseAnalytics analytics;
    public final String userAgentChangedEvent;
    public final String userAgentModeParam;
    public final String userAgentCustomValueParam;
    public final String userAgentForceParam;

    /**
     * The names resolved here are fixed for the logger's life.
     */
    public UserAgentChangedLogger(Context context, FirebaseAnalytics analytics) {
        this.analytics = analytics;
        userAgentChangedEvent = context.getString(R.string.fb_player_user_agent_changed_event);
        userAgentModeParam = context.getString(R.string.fb_player_user_agent_mode_param);
        userAgentCustomValueParam = context.getString(R.string.fb_player_user_agent_custom_value_param);
        userAgentForceParam = context.getString(R.string.fb_player_user_agent_force_param);

    }

    @Override
    public final <T> void subscribe(Observable<T> root) {
        Observable<T> sources =
                root.filter(EventsHelper.isInstance(ProgramSource.class));
        // Errors go to EventsHelper.ERROR_HANDLER and completion is ignored; the returned
        // Disposable is not stored, so nothing here ends the subscription.
        sources.subscribe(new CallbackDispatcher(this, 18), EventsHelper.ERROR_HANDLER, Functions.EMPTY_ACTION);
    }
}
