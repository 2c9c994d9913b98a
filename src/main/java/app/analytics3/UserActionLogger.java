/*
 * Reports user actions as one event with category, action and label keys. Subscribe keeps root
 * events passing the UserActionBase filter and hands them to the app.dispatch2 CallbackDispatcher
 * with code 0, a different class from the app.dispatch one most loggers here use.
 * UserPropertiesLogger creates its own instance and subscribes it to derived events.
 */
package app.analytics3;

import android.content.Context;

import app.dispatch2.CallbackDispatcher;
import app.events.UserActionBase;

import analytics.EventSubscriber;
import analytics.EventsHelper;

import by.rennelor.soltedor.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;

public final class UserActionLogger implements EventSubscriber {

    public final FirebaseAnalytics analytics;
    public final String userActionEvent;
    public final String categoryParam;
    public final String actionParam;
    public final String labelParam;

    public UserActionLogger(Context context, FirebaseAnalytics analytics) {
        this.analytics = analytics;
        userActionEvent = context.getString(R.string.fb_user_action_event);
        categoryParam = context.getString(R.string.fb_user_action_category_param);
        actionParam = context.getString(R.string.fb_user_action_action_param);
        labelParam = context.getString(R.string.fb_user_action_label_param);
    }

    @Override
    public final <T> void subscribe(Observable<T> root) {
        Observable<T> sources =
                root.filter(EventsHelper.isInstance(UserActionBase.class));
        // Because this filter runs on whatever stream is passed in, values that
        // UserPropertiesLogger maps into it are dropped unless they pass the UserActionBase
        // filter.
        sources.subscribe(new CallbackDispatcher(this, 0), EventsHelper.ERROR_HANDLER, Functions.EMPTY_ACTION);
    }
}
