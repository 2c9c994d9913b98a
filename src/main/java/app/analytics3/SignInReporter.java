/*
 * Logs each UrlInfo item from the shared event stream to Firebase Analytics as a sign-in event
 * with two parameters. The event and parameter names are read from string resources once in the
 * constructor, and each item only fills and logs a bundle.
 */
package app.analytics3;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import by.rennelor.soltedor.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import analytics.EventSubscriber;
import analytics.EventsHelper;
import app.events.UrlInfo;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.core.Observable;

public final class SignInReporter implements EventSubscriber {

    public final FirebaseAnalytics analytics;

    public final String signInEvent;
    public final String signInAuthKindParam;
    public final String signInUserIdParam;

    public SignInReporter(Context context, FirebaseAnalytics analytics) {
        this.analytics = analytics;

        signInEvent = context.getString(R.string.fb_sign_in);

        signInAuthKindParam = context.getString(R.string.fb_sign_in_auth_kind);
        signInUserIdParam = context.getString(R.string.fb_sign_in_user_id);
    }

    @Override
    public <T> void subscribe(@NonNull Observable<T> step) {
        // createEmitter keeps only UrlInfo items; errors go to EventsHelper.processor and
        // completion does nothing.
        step
                .<UrlInfo>compose(EventsHelper.createEmitter(UrlInfo.class))
                .subscribe(
                        this::signIn,
                        EventsHelper.processor,
                        Functions.EMPTY_ACTION
                );
    }

    private void signIn(UrlInfo info) {
        Bundle extra = new Bundle(2);
        // The auth kind parameter is filled from userAgent and the user id parameter from
        // hackUserId, both stored as returned.
        extra.putString(signInAuthKindParam, info.userAgent());
        extra.putString(signInUserIdParam, info.hackUserId());

        analytics.logEvent(signInEvent, extra);
    }
}
