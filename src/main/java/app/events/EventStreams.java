package app.events;

import com.jakewharton.rxrelay3.PublishRelay;

/**
 * App-wide streams of events that the player reacts to.
 */
public final class EventStreams {

    /**
     * Settings updates for the active player.
     */
    public static final PublishRelay<Object> UPDATES = PublishRelay.create();

    private EventStreams() {
    }
}
