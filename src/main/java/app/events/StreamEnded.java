package app.events;

public final class StreamEnded {
    /**
     * One shared instance, posted when a stream ends unexpectedly.
     */
    public static final StreamEnded INSTANCE = new StreamEnded();
}
