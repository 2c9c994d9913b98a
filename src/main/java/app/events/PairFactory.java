package app.events;

import android.os.Bundle;

import com.google.common.base.Preconditions;
import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class PairFactory {

    public abstract String getFirst();

    public abstract String getSecond();

    /**
     * Only first is checked for null. second is passed to ScreenView as given.
     */
    public static ScreenView create(String first, String second) {
        Preconditions.checkNotNull(first);
        return new ScreenView(first, second);
    }

    /**
     * Screen views are logged as the analytics screen_view event.
     */
    public final String getName() {
        return FirebaseAnalytics.Event.SCREEN_VIEW;
    }

    /**
     * first is the screen name and second the screen class, which may be null.
     */
    public final Bundle getBundle() {
        Bundle bundle = new Bundle(2);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, getFirst());
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getSecond());
        return bundle;
    }
}
