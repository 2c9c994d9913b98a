package by.rennelor.iptv4atv.tvinput.service.configs;

import chrono.LookupOffset;
import com.squareup.moshi.JsonClass;
import checks.Assertions;

@JsonClass(generateAdapter = true)
public abstract class EpgInfoPublisherConfig {

    /**
     * When the key is absent, the adapter falls back to this value.
     */
    public static final LookupOffset DEFAULT_IDLE_AFTER_TUNE_DELAY = new LookupOffset(com.google.common.math.LongMath.checkedMultiply(1000, 15L));

    public abstract boolean enabledForChannels();

    public abstract boolean enabledForPrograms();

    public abstract LookupOffset idleAfterTuneDelay();
}
