/*
 * Immutable recent-channels settings plus a builder that collects them. The builder tracks the
 * four primitive properties through bits of setFields and the two reference properties through
 * null. Its build() refuses to create an AutoValueRecent until all six are present. The value
 * class gives field-by-field equals, hashCode and toString. Its constructor checks nothing, so
 * code calling it directly may pass a null watchThreshold or sticky.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import java.util.Objects;

import org.joda.time.Duration;

import work.impl.MiscUtils;

/**
 * The recent-channels previews config. enabled, useProgramInfo and maxPreviews are read through
 * this class, the rest through PreviewsConfig.Recent.
 */
public final class AutoValueRecent extends PreviewsConfig.Recent {

    public final boolean enabled;
    public final boolean useProgramInfo;
    public final int maxPreviews;
    public final Duration watchThreshold;
    public final boolean addLocked;
    public final PreviewsConfig.Sticky sticky;

    public AutoValueRecent(boolean enabled, boolean useProgramInfo, int maxPreviews, Duration watchThreshold,
                           boolean addLocked, PreviewsConfig.Sticky sticky) {
        this.enabled = enabled;
        this.useProgramInfo = useProgramInfo;
        this.maxPreviews = maxPreviews;
        this.watchThreshold = watchThreshold;
        this.addLocked = addLocked;
        this.sticky = sticky;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean getUseProgramInfo() {
        return useProgramInfo;
    }

    public int getMaxPreviews() {
        return maxPreviews;
    }

    @Override
    public Duration getWatchThreshold() {
        return watchThreshold;
    }

    @Override
    public boolean isAddLocked() {
        return addLocked;
    }

    @Override
    public PreviewsConfig.Sticky getSticky() {
        return sticky;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Only another AutoValueRecent can be equal. watchThreshold and sticky are compared with
        // Objects.equals, so nulls from direct construction compare without throwing.
        if (o instanceof AutoValueRecent) {
            AutoValueRecent that = (AutoValueRecent) o;
            return enabled == that.enabled
                    && useProgramInfo == that.useProgramInfo
                    && maxPreviews == that.maxPreviews
                    && Objects.equals(watchThreshold, that.watchThreshold)
                    && addLocked == that.addLocked
                    && Objects.equals(sticky, that.sticky);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 1000003, then XORs in one field in declaration order. Booleans
        // contribute 1231 or 1237, matching Boolean.hashCode, and Objects.hashCode gives 0 for
        // null.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= enabled ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= useProgramInfo ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= maxPreviews;
        h$ *= 1000003;
        h$ ^= Objects.hashCode(watchThreshold);
        h$ *= 1000003;
        h$ ^= addLocked ? 1231 : 1237;
        h$ *= 1000003;
        h$ ^= Objects.hashCode(sticky);
        return h$;
    }

    @Override
    public String toString() {
        return "Recent{"
                + "enabled=" + enabled + ", "
                + "useProgramInfo=" + useProgramInfo + ", "
                + "maxPreviews=" + maxPreviews + ", "
                + "watchThreshold=" + watchThreshold + ", "
                + "addLocked=" + addLocked + ", "
                + "sticky=" + sticky
                + "}";
    }

    /**
     * Bits in setFields: enabled 1, useProgramInfo 2, maxPreviews 4, addLocked 8. watchThreshold
     * and sticky are checked for null.
     */
    public static final class AutoValueRecentBuilder {
        /**
         * Plain mutable holder with public fields; assigning them directly skips both the bits and
         * the null checks.
         */
        public boolean enabled;
        public boolean useProgramInfo;
        public int maxPreviews;
        public Duration watchThreshold;
        public boolean addLocked;
        public PreviewsConfig.Sticky sticky;
        /**
         * Set bits for the primitive properties, needed because a primitive's default cannot tell
         * unset apart from false or 0.
         */
        public byte setFields;

        public AutoValueRecentBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            setFields |= 1;
            return this;
        }

        public AutoValueRecentBuilder setUseProgramInfo(boolean useProgramInfo) {
            this.useProgramInfo = useProgramInfo;
            setFields |= 2;
            return this;
        }

        public AutoValueRecentBuilder setMaxPreviews(int maxPreviews) {
            this.maxPreviews = maxPreviews;
            setFields |= 4;
            return this;
        }

        public AutoValueRecentBuilder setWatchThreshold(Duration watchThreshold) {
            // Rejecting null here keeps null as the "never set" marker that build() relies on.
            if (watchThreshold == null) {
                throw new NullPointerException("Null watchThreshold");
            }
            this.watchThreshold = watchThreshold;
            return this;
        }

        public AutoValueRecentBuilder setAddLocked(boolean addLocked) {
            this.addLocked = addLocked;
            setFields |= 8;
            return this;
        }

        public AutoValueRecentBuilder setSticky(PreviewsConfig.Sticky sticky) {
            if (sticky == null) {
                throw new NullPointerException("Null sticky");
            }
            this.sticky = sticky;
            return this;
        }

        public AutoValueRecent build() {
            // 15 is 1|2|4|8, meaning all four primitives are set. For example, after only
            // setEnabled and setMaxPreviews, setFields is 5, so useProgramInfo, watchThreshold,
            // addLocked and sticky are listed as missing.
            if (setFields != 15 || watchThreshold == null || sticky == null) {
                StringBuilder missing = new StringBuilder();
                if ((setFields & 1) == 0) {
                    missing.append(" enabled");
                }
                if ((setFields & 2) == 0) {
                    missing.append(" useProgramInfo");
                }
                if ((setFields & 4) == 0) {
                    missing.append(" maxPreviews");
                }
                if (watchThreshold == null) {
                    missing.append(" watchThreshold");
                }
                if ((setFields & 8) == 0) {
                    missing.append(" addLocked");
                }
                if (sticky == null) {
                    missing.append(" sticky");
                }
                // Names are appended in declaration order, each with a leading space, and come
                // after the fixed prefix.
                throw new IllegalStateException(MiscUtils.concatBuilder("Missing required properties:", missing));
            }
            // Fields are read at build time and never reset, so setter calls made later change
            // what the next build() returns.
            return new AutoValueRecent(enabled, useProgramInfo, maxPreviews, watchThreshold, addLocked, sticky);
        }
    }
}
