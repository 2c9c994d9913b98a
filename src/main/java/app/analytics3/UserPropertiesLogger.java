/*
 * Builds two independent subscriptions on root, both from events passing the ResetEvent filter.
 * The first maps each event through SwitchFunction with code 0 and feeds the result to its own
 * UserActionLogger, which keeps only values passing its UserActionBase filter. The second goes to
 * a CallbackDispatcher with code 9.
 */
package app.analytics3;

import android.content.Context;

import app.dispatch.CallbackDispatcher;
import events.ResetEvent;

import analytics.EventSubscriber;
import analytics.EventsHelper;

import by.rennelor.soltedor.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.operators.observable.ObservableMap;

public final class UserPropertiesLogger implements EventSubscriber {

    public final FirebaseAnalytics analytics;
    /**
     * Created here rather than passed in, so it uses the same Context and FirebaseAnalytics given
     * to this logger.
     */
    public final UserActionLogger userActionLogger;
    public final String mainCategory;
    public final String mainCleanAll;
    public final String channelsInstalledProperty;
    public final String playlistInstalledOriginProperty;

    public UserPropertiesLogger(Context context, FirebaseAnalytics analytics) {
        this.analytics = analytics;
        userActionLogger = new UserActionLogger(context, analytics);
        mainCategory = context.getString(R.string.a_main_category);
        mainCleanAll = context.getString(R.string.a_main_clean_all);
        channelsInstalledProperty = context.getString(R.string.fb_channels_installed_property);
        playlistInstalledOriginProperty = context.getString(R.string.fb_playlist_installed_origin_property);
    }

    @Override
    public final <T> void subscribe(Observable<T> root) {
        // derive user actions from profile events and pass them to the user action logger
        Observable<T> profiles =
                root.filter(EventsHelper.isInstance(ResetEvent.class));
        SwitchFunction mapper = new SwitchFunction(this, 0);
        // A raw ObservableMap, so the mapped element type is not checked at compile time;
        // UserActionLogger's own filter decides what gets through.
        ObservableMap userAction =
                new ObservableMap<>(profiles, mapper);
        userActionLogger.subscribe(userAction);

        // handle user properties
        Observable<T> profile =
                root.filter(EventsHelper.isInstance(ResetEvent.class));
        // Errors here go to Functions.ON_ERROR_MISSING, which passes them to RxJavaPlugins.onError
        // wrapped in OnErrorNotImplementedException, instead of to EventsHelper.ERROR_HANDLER.
        profile.subscribe(
                new CallbackDispatcher(this, 9), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION);
    }
}
