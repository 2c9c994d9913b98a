package sessions;

/**
 * A listener of a TV input session (its sessionListeners): told the stream volume the system sets
 * on the session.
 */
public interface SessionPlayer {

    void onVolume(float volume);
}
