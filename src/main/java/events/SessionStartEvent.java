package events;

/**
 * Posted once when a TV session tracker starts, ahead of its playback events.
 */
public final class SessionStartEvent {

    @Override
    public String toString() {
        return "SessionStartEvent";
    }
}
