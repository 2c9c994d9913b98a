/*
 * Moshi-mapped config for component callbacks: a map from memory trim level names to throttles,
 * plus one throttle for configuration changes, each held as a Props with a millisecond value.
 * DEFAULT has no trim levels and a null configuration-change throttle.
 */
package by.rennelor.mem;

import com.google.common.collect.ImmutableMap;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = true)

public abstract class ComponentCallbacksConfig {

    public static final ComponentCallbacksConfigValue DEFAULT;

    static {
        ImmutableMap emptyLevels = ImmutableMap.of();
        DEFAULT = new ComponentCallbacksConfigValue(emptyLevels, null);
    }

    public abstract Props getConfigurationChanges();

    /**
     * Map of levels mentioned in {@link android.content.ComponentCallbacks2} javadoc.
     * Value holds time throttle between events.
     */
    public abstract ImmutableMap<String, Props> getMemoryTrimLevels();

    @JsonClass(generateAdapter = true)
    public abstract static class Props {

        public abstract long getThrottleMs();
    }
}
