package app.logging;

import java.util.concurrent.CopyOnWriteArrayList;

import app.playback.DisablableTrackSelector;

import com.google.android.exoplayer2.util.EventLogger;

public final class EventDispatcher extends EventLogger {

    public final CopyOnWriteArrayList<EventDispatcher.Listener> listeners = new CopyOnWriteArrayList<>();

    public EventDispatcher(DisablableTrackSelector trackSelector) {
        super(trackSelector);
    }

    public interface Listener {

        void onLog(String message);

        void onError(String message);
    }

    @Override
    public void logd(String msg) {
        // The list is iterated as a snapshot, so a listener added while a message is being delivered gets only
        // later messages.
        final CopyOnWriteArrayList<EventDispatcher.Listener> listeners = this.listeners;
        // If a listener throws OutOfMemoryError, the rest of the listeners miss this message and
        // the error is swallowed.
        try {
            for (EventDispatcher.Listener listener : listeners) {
                listener.onLog(msg);
            }
        } catch (OutOfMemoryError ignored) {

        }
    }
}
