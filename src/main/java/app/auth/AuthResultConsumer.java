package app.auth;

import analytics.Analytics;

import qh.g_2;

import rb.i_2;

/**
 * kind 0 treats the argument as a Throwable, logs it, passes it to userState.onError and reports
 * it; any other kind treats it as an i_2 result and only logs the user.
 */
public final class AuthResultConsumer implements g_2 {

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

                Analytics.hub().logException(exception);
                break;
            }

            default: {
                final i_2 result = (i_2) result0;

                final String userName = AuthManager.describeUser((sc.g_2) result.d());
                AuthManager.LOG.debug("Current user: {}", userName);
                break;
            }

        }

    }
}
