package app.recordings;

/**
 * An action that writes recordings of programmes into the TV provider.
 */
public interface RecordingAction {
}
