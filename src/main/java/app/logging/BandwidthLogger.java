/*
 * Throttles debug logging of bandwidth samples from the player's bandwidth meter. Each printed
 * sample moves level one step along INTERVALS_MS, so each later print needs a longer gap since the
 * previous one. Once level reaches the last entry it stays there.
 */
package app.logging;

import android.os.SystemClock;

import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.util.Assertions;

import support.util.ArrayUtils;

import org.apache.commons.io.FileUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs bandwidth samples. The pause between two printed samples grows step by step up to the
 * last interval.
 */
public final class BandwidthLogger implements BandwidthMeter.EventListener {

    public static final Logger LOG = LoggerFactory.getLogger("BandwidthLogger");

    public static final long[] INTERVALS_MS = {
        0,            // always print first time
        1000,         // 1 second
        5000,         // 5 second
        1000 * 60,    // 1 minute
        1000 * 60 * 15 // 15 minutes
    };

    public long lastUpdateTime = 0;
    public int level = 0;

    public BandwidthLogger() {
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytesTransferred, long bitRateEstimation) {
        Assertions.checkState(level >= 0 && level < INTERVALS_MS.length);

        long currentTimeMs = SystemClock.elapsedRealtime();
        // At level 0 the gap is 0, so the first sample always prints. Later prints come at least 1
        // s, 5 s and 1 min after the prior one, and then every 15 min.
        if (Math.abs(currentTimeMs - lastUpdateTime) >= INTERVALS_MS[level]) {
            // print now
            LOG.debug("Bandwidth stats: elapsed: {} ms, data: {}, bitrate: {}",
                      elapsedMs, FileUtils.byteCountToDisplaySize(bytesTransferred), ArrayUtils.formatBitrate(bitRateEstimation));

            lastUpdateTime = currentTimeMs;
            level = Math.min(level + 1, INTERVALS_MS.length - 1);
        }
    }
}
