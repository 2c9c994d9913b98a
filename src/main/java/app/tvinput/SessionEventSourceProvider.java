package app.tvinput;

public final class SessionEventSourceProvider implements zg.b_2 {

    public static final class Holder {
        public static final SessionEventSourceProvider instance = new SessionEventSourceProvider();
    }

    /**
     * Each call creates a new SessionEventSource, even though the provider itself is shared
     * through Holder.
     */
    @Override
    public final Object get() {
        return new SessionEventSource();
    }
}
