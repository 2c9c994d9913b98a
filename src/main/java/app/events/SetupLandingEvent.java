package app.events;

/**
 * Event of the setup landing screen, logged to the screen's analytics sinks. It carries no data.
 */
public final class SetupLandingEvent {

    @Override
    public final String toString() {
        return "SetupLandingEvent{}";
    }
}
