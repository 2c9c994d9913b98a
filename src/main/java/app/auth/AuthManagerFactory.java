/*
 * Dagger factory whose get builds a new AuthManager on every call; Holder keeps one shared factory
 * instance.
 */
package app.auth;

import dagger.internal.Factory;

public final class AuthManagerFactory implements Factory {

    @Override
    public final Object get() {
        return new AuthManager();
    }

    public static final class Holder {

        public static final AuthManagerFactory INSTANCE = new AuthManagerFactory();
    }
}
