/*
 * Resolves the player's buffer settings into a BufferedLoadControl. Zero settings fall back to
 * remote-config defaults, the larger of the two playback thresholds becomes the minimum buffer,
 * and the maximum is raised to at least that minimum before the control is built.
 */
package playback.loadcontrol;

import analytics.Analytics;

import app.sharedconfig.SharedConfig;

import player.settings.PlayerSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

public final class LoadControlFactory {

    public static final Logger logger = LoggerFactory.getLogger("LoadControl");

    public static BufferedLoadControl createLoadControl(PlayerSettings settings, DefaultAllocator allocator,
            int maxBufferMs, int targetBufferBytes
    ) {
        SharedConfig config = Analytics.remoteConfig();

        int minPlaybackMs = settings.getMinBufferMs();
        // A setting of 0 means unset here and for the rebuffer value below.
        if (minPlaybackMs == 0) {
            minPlaybackMs = (int) config.getLong("def_player_settings_min_buffer_ms");
        }

        int minRebufferMs = settings.getMinRebufferMs();
        if (minRebufferMs == 0) {
            minRebufferMs = (int) config.getLong("def_player_settings_min_rebuffer_ms");
        }
        int minBufferMs = Math.max(minPlaybackMs, minRebufferMs);

        if (maxBufferMs < minBufferMs) {
            logger.warn("Max buffer is smaller ({}ms) than playback buffers: {}. Autocorrect.", maxBufferMs, minBufferMs);
            maxBufferMs = minBufferMs;
        }

        // Raises minBufferMs to maxBufferMs capped at 50000: with thresholds 2500 and 5000 and a
        // max of 30000 the result is 30000, and with a max of 120000 it is 50000.
        minBufferMs = Math.max(Math.min(50000, maxBufferMs), minBufferMs);

        logger.debug("Creating with minBufferMs={}, maxBufferMs={}, maxBufferBytes={}, bufferForPlaybackMs={}, bufferForPlaybackAfterRebufferMs={}",
                minBufferMs, maxBufferMs, targetBufferBytes, minPlaybackMs, minRebufferMs);

        return new BufferedLoadControl(allocator, minBufferMs, maxBufferMs, minPlaybackMs, minRebufferMs, targetBufferBytes);
    }
}
