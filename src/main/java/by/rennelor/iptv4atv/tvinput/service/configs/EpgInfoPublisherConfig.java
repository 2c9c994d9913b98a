/*
 * Abstract value type for EPG publishing: two on/off switches plus an idle delay after tuning,
 * whose default is 15 seconds (1000 ms times 15).
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import org.joda.time.Duration;
import com.squareup.moshi.JsonClass;
import checks.Assertions;

@JsonClass(generateAdapter = true)
public abstract class EpgInfoPublisherConfig {

    public static final Duration DEFAULT_IDLE_AFTER_TUNE_DELAY = new Duration(com.google.common.math.LongMath.checkedMultiply(1000, 15L));

    public abstract boolean enabledForChannels();

    public abstract boolean enabledForPrograms();

    public abstract Duration idleAfterTuneDelay();
}
