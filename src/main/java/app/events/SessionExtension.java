package app.events;

public final class SessionExtension {
    /**
     * One shared instance; each dispatch of it extends the analytics session.
     */
    public static final SessionExtension INSTANCE = new SessionExtension();
}
