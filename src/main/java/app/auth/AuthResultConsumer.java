package app.auth;

import analytics.Analytics;

import com.google.common.base.Optional;
import com.google.firebase.auth.FirebaseUser;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * kind 0 treats the argument as a Throwable, logs it, passes it to userState.onError and reports
 * it; any other kind treats it as an Optional result and only logs the user.
 */
public final class AuthResultConsumer implements Consumer {

    public final int kind;
    public final AuthManager owner;

    public AuthResultConsumer(AuthManager owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void accept(Object result0) {

        switch (kind) {

            case 0: {
                final Throwable exception = (Throwable) result0;
                AuthManager.LOG.error("Failed to authorize\n", exception);

                owner.userState.onError(exception);

                Analytics.hub().notifyError(exception);
                break;
            }

            default: {
                final Optional result = (Optional) result0;

                final String userName = AuthManager.describeUser((FirebaseUser) result.orNull());
                AuthManager.LOG.debug("Current user: {}", userName);
                break;
            }

        }

    }
}
