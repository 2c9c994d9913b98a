/*
 * Immutable pair of two ints, channels and maxDays, returned by the RecordingAutoOption getters;
 * equals compares the two values with any RecordingAutoOption through its getters, so it can match
 * another implementation of that base type.
 */
package by.rennelor.iptv4atv.ui.settings;

public final class CatchupInfoImpl extends SettingsCatchupFragment.RecordingAutoOption {
    public final int channels;
    public final int maxDays;

    public CatchupInfoImpl(int channels, int maxDays) {
        this.channels = channels;
        this.maxDays = maxDays;
    }

    @Override
    public final int getFirstValue() {
        return channels;
    }

    @Override
    public final int getSecondValue() {
        return maxDays;
    }

    @Override
    public final String toString() {
        return "CatchupInfo{"
                + "channels=" + channels + ", "
                + "maxDays=" + maxDays
                + "}";
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SettingsCatchupFragment.RecordingAutoOption) {
            SettingsCatchupFragment.RecordingAutoOption that = (SettingsCatchupFragment.RecordingAutoOption) o;
            return this.channels == that.getFirstValue()
                    && this.maxDays == that.getSecondValue();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes both fields with multiplier 1000003 and XOR, in that order; for (2, 7) the first
        // step gives 1000003 ^ 2 = 1000001, and the second multiply wraps past the int range
        // before 7 is XORed in.
        int h = 1;
        h *= 1_000_003;
        h ^= channels;
        h *= 1_000_003;
        h ^= maxDays;
        return h;
    }
}
