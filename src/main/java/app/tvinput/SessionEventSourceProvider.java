/*
 * Factory returning a new SessionEventSource on each get(); Holder keeps one shared factory
 * instance.
 */
package app.tvinput;

import dagger.internal.Factory;

public final class SessionEventSourceProvider implements Factory {

    public static final class Holder {
        public static final SessionEventSourceProvider instance = new SessionEventSourceProvider();
    }

    @Override
    public final Object get() {
        return new SessionEventSource();
    }
}
