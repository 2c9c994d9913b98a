package app.tvinput;

import com.jakewharton.rxrelay3.PublishRelay;

/**
 * Relays the state changes of a TV session. A session publishes RELEASE once it has let go of
 * its player, overlay and service.
 */
public final class GuideStore {

    public final PublishRelay<State> states = PublishRelay.create();

    public enum State {
        RELEASE
    }
}
