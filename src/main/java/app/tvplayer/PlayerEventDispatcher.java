/*
 * Routes player events in one of two modes chosen by type. With 0, target is a list and each event
 * goes to every listener in order; with any other value, target is a single listener. In single
 * mode, track selection, volume and caption changes run inside a trace session keyed by a string
 * resource id, while video availability changes are forwarded untraced.
 */
package app.tvplayer;

import by.rennelor.soltedor.R;

import java.util.List;

import perf.TraceSession;

import app.tracing.TraceProvider;

public final class PlayerEventDispatcher implements PlayerEventListener {

    public final int type;
    public final Object target;

    public PlayerEventDispatcher(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public boolean onSelectTrack(int type, String trackId) {
        // The parameter type shadows the field, so this.type is needed to pick the mode.
        switch (this.type) {
            case 0:
                boolean result = false;
                for (PlayerEventListener listener : (List<PlayerEventListener>) target) {
                    // The non-short-circuit or calls every listener even after one returns true;
                    // the result is true if any did, and false for an empty list.
                    result |= listener.onSelectTrack(type, trackId);
                }
                return result;

            default:
                // The session closes when the try block ends, including when the listener's result
                // is returned from inside it.
                try (TraceSession p = TraceProvider.INSTANCE.traceFor(R.string.fb_perf_session_on_select_track)) {
                    return ((PlayerEventListener) target).onSelectTrack(type, trackId);
                }
        }
    }

    @Override
    public void onVideoUnavailable(int reason) {
        switch (type) {
            case 0:
                for (PlayerEventListener listener : (List<PlayerEventListener>) target) {
                    listener.onVideoUnavailable(reason);
                }
                break;
            default:
                ((PlayerEventListener) target).onVideoUnavailable(reason);
        }
    }

    @Override
    public void onVideoAvailable() {
        switch (type) {
            case 0:
                for (PlayerEventListener listener : (List<PlayerEventListener>) target) {
                    listener.onVideoAvailable();
                }
                break;
            default:
                ((PlayerEventListener) target).onVideoAvailable();
        }
    }

    @Override
    public void onSetStreamVolume(float volume) {
        switch (type) {
            case 0:
                for (PlayerEventListener listener : (List<PlayerEventListener>) target) {
                    listener.onSetStreamVolume(volume);
                }
                break;
            default:
                try (TraceSession p = TraceProvider.INSTANCE.traceFor(R.string.fb_perf_session_on_set_stream_volume)) {
                    ((PlayerEventListener) target).onSetStreamVolume(volume);
                }
        }
    }

    @Override
    public void onSetCaptionEnabled(boolean caption) {
        switch (type) {
            case 0:
                for (PlayerEventListener listener : (List<PlayerEventListener>) target) {
                    listener.onSetCaptionEnabled(caption);
                }
                break;
            default:
                try (TraceSession p = TraceProvider.INSTANCE.traceFor(R.string.fb_perf_session_on_set_caption_enabled)) {
                    ((PlayerEventListener) target).onSetCaptionEnabled(caption);
                }
        }
    }
}
