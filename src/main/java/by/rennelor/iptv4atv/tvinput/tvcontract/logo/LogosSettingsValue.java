/*
 * Value form of LogosSettings: the three flags live in final fields that back the getters, and
 * equality, hashing and text are all derived from them. equals compares against any LogosSettings
 * through its getters, so implementations can compare equal across classes. The nested Builder
 * gathers the flags while initBits records which ones were assigned; builder() refuses to build
 * until all three bits are set and then produces a ParcelableLogoConfig. Builder(LogosSettings)
 * copies an existing instance and marks every flag set, which is how toBuilder starts.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.logo;

import work.impl.MiscUtils;

import tvinput.logo.ParcelableLogoConfig;

/**
 * Value implementation of {@link LogosSettings}.
 */
public abstract class LogosSettingsValue extends LogosSettings {

    public final boolean installChannelsLogo;

    public final boolean channelsLogoPreferEpg;

    public final boolean useChannelsLogoForPrograms;

    public LogosSettingsValue(
        boolean installChannelsLogo,
        boolean channelsLogoPreferEpg,
        boolean useChannelsLogoForPrograms) {
        this.installChannelsLogo = installChannelsLogo;
        this.channelsLogoPreferEpg = channelsLogoPreferEpg;
        this.useChannelsLogoForPrograms = useChannelsLogoForPrograms;
    }

    @Override
    public final boolean getChannelsLogoPreferEpg() {
        return channelsLogoPreferEpg;
    }

    @Override
    public final boolean getInstallChannelsLogo() {
        return installChannelsLogo;
    }

    @Override
    public final Builder toBuilder() {
        return new Builder(this);
    }

    @Override
    public final boolean getUseChannelsLogoForPrograms() {
        return useChannelsLogoForPrograms;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares through the getters, so any LogosSettings with the same three flags is equal,
        // whatever its class.
        if (o instanceof LogosSettings) {
            LogosSettings settings = (LogosSettings) o;
            return installChannelsLogo == settings.getInstallChannelsLogo()
                && channelsLogoPreferEpg == settings.getChannelsLogoPreferEpg()
                && useChannelsLogoForPrograms == settings.getUseChannelsLogoForPrograms();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each flag maps to 1231 for true and 1237 for false; with a = 0xf4243 (1000003), h = ((f1
        // ^ a) * a ^ f2) * a ^ f3, with int overflow wrapping silently.
        return (((installChannelsLogo ? 1231 : 1237) ^ 0xf4243) * 1000003
            ^ (channelsLogoPreferEpg ? 1231 : 1237)) * 1000003
            ^ (useChannelsLogoForPrograms ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return MiscUtils.appendBoolean(new StringBuilder("LogosSettings{installChannelsLogo=").append(installChannelsLogo)
            .append(", channelsLogoPreferEpg=").append(channelsLogoPreferEpg)
            .append(", useChannelsLogoForPrograms="), useChannelsLogoForPrograms, "}");
    }

    public static final class Builder {

        public boolean installChannelsLogo;

        public boolean channelsLogoPreferEpg;

        public boolean useChannelsLogoForPrograms;

        // one bit per property that has been set: 1, 2 and 4 in declaration order
        public byte initBits;

        /**
         * Starts with every flag false and initBits 0, so builder() throws until all three
         * properties have been assigned and their bits set.
         */
        public Builder() {
        }

        /** Same as builder(). */
        public final ParcelableLogoConfig build() {
            return builder();
        }

        public final ParcelableLogoConfig builder() {
            // 7 means all three bits are set; for example initBits 5 lacks bit 2, so the exception
            // lists channelsLogoPreferEpg.
            if (initBits != 7) {
                StringBuilder missing = new StringBuilder();
                if ((initBits & 1) == 0) {
                    missing.append(" installChannelsLogo");
                }
                if ((initBits & 2) == 0) {
                    missing.append(" channelsLogoPreferEpg");
                }
                if ((initBits & 4) == 0) {
                    missing.append(" useChannelsLogoForPrograms");
                }
                throw new IllegalStateException(MiscUtils.concatBuilder("Missing required properties:", missing));
            }
            // The result is a ParcelableLogoConfig, not an instance of this class.
            return new ParcelableLogoConfig(installChannelsLogo, channelsLogoPreferEpg, useChannelsLogoForPrograms);
        }

        public Builder(LogosSettings settings) {
            installChannelsLogo = settings.getInstallChannelsLogo();
            channelsLogoPreferEpg = settings.getChannelsLogoPreferEpg();
            useChannelsLogoForPrograms = settings.getUseChannelsLogoForPrograms();
            // A copied builder counts every property as set, so it builds without further changes.
            initBits = 7;
        }
    }
}
