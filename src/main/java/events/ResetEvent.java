package events;

/**
 * Dispatched when the user cleans all data. The loggers then clear the user and playlist
 * properties they have set.
 */
public final class ResetEvent {

    /** One shared instance; the event holds no state. */
    public static final ResetEvent INSTANCE = new ResetEvent();

    @Override
    public String toString() {
        return "ResetEvent";
    }
}
