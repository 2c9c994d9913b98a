package by.rennelor.mem;

import sb.b0_2;
import sb.i1_2;

import sg.l_2;

@l_2(generateAdapter = true)
public abstract class ComponentCallbacksConfig {

    /**
     * DEFAULT has an empty trim-level map and null configurationChanges, so
     * getConfigurationChanges may return null.
     */
    public static final ComponentCallbacksConfigValue DEFAULT;

    static {
        i1_2 emptyLevels = i1_2.p;
        DEFAULT = new ComponentCallbacksConfigValue(emptyLevels, null);
    }

    public abstract Props getConfigurationChanges();

    /**
     * Map of levels mentioned in {@link android.content.ComponentCallbacks2} javadoc.
     * Value holds time throttle between events.
     */
    public abstract b0_2<String, Props> getMemoryTrimLevels();

    @l_2(generateAdapter = true)
    public abstract static class Props {

        /**
         * Throttle interval in milliseconds.
         */
        public abstract long getThrottleMs();
    }
}
