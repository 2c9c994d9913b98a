/*
 * Decorates a player event listener with trace-level logging. Each callback logs its arguments in
 * readable form, then forwards them unchanged to the wrapped dispatcher, returning its result
 * where there is one.
 */
package app.tvplayer;

import android.media.tv.TvInputManager;

import com.google.android.exoplayer2.util.Util;

import org.slf4j.Logger;

public final class LoggingPlayerEventListener implements PlayerEventListener {

    public final Logger logger;
    public final PlayerEventListener listener;

    /**
     * Previous volume for the log line; it starts at -1, so the first call logs it as -1.0.
     */
    public float lastVolume = -1f;

    public LoggingPlayerEventListener(Logger logger, PlayerEventDispatcher listener) {
        this.logger = logger;
        this.listener = listener;
    }

    @Override
    public boolean onSelectTrack(int type, String trackId) {
        // Util maps the numeric track type to a name for the log only; the raw type is what gets
        // forwarded.
        final String typeStr = Util.getTrackTypeString(type);
        logger.trace("onSelectTrack: {} trackId: {}", typeStr, trackId);
        return listener.onSelectTrack(type, trackId);
    }

    @Override
    public void onVideoUnavailable(int reason) {
        String reasonStr;
        switch (reason) {
            case TvInputManager.VIDEO_UNAVAILABLE_REASON_UNKNOWN:
                reasonStr = "unknown";
                break;
            case TvInputManager.VIDEO_UNAVAILABLE_REASON_TUNING:
                reasonStr = "tuning";
                break;
            case TvInputManager.VIDEO_UNAVAILABLE_REASON_WEAK_SIGNAL:
                reasonStr = "weak signal";
                break;
            case TvInputManager.VIDEO_UNAVAILABLE_REASON_BUFFERING:
                reasonStr = "buffering";
                break;
            case TvInputManager.VIDEO_UNAVAILABLE_REASON_AUDIO_ONLY:
                reasonStr = "audio only";
                break;
            default:
                // An unlisted reason throws before logging or forwarding, so the wrapped listener
                // never sees it.
                throw new IllegalArgumentException("Unknown reason: " + reason);
        }
        logger.trace("onVideoUnavailable: {}", reasonStr);
        listener.onVideoUnavailable(reason);
    }

    @Override
    public void onVideoAvailable() {
        logger.trace("onVideoAvailable");
        listener.onVideoAvailable();
    }

    @Override
    public void onSetStreamVolume(float volume) {
        logger.trace("onSetStreamVolume: {} (was: {})", volume, lastVolume);
        listener.onSetStreamVolume(volume);
        // Updated only after forwarding, so if the delegate throws, the next log still shows the
        // older volume.
        lastVolume = volume;
    }

    @Override
    public void onSetCaptionEnabled(boolean caption) {
        logger.trace("onSetCaptionEnabled: {}", caption);
        listener.onSetCaptionEnabled(caption);
    }
}
