package by.rennelor.iptv4atv.ui.setup.configs;

import android.os.Parcelable;

import device.DeviceInfo;

import com.google.common.collect.ImmutableSet;

import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = true)
public abstract class SetupConfig implements Parcelable {

    /**
     * When to ask the user to select inputs.
     */
    public abstract Requirements requireInputsSelector();

    /**
     * Whether, and why, Live Channels is forced as the tv application.
     */
    public abstract LiveChannelsForceReason forceLiveChannelsTvApp();

    /**
     * Tv apps to ignore when searching for tv applications on the device.
     */
    public abstract ImmutableSet<String> tvAppsIgnore();

    /**
     * Whether to fall back to the direct setup.
     */
    public abstract boolean fallbackToDirectSetup();

    /**
     * Setup requirements.
     */
    @JsonClass(generateAdapter = false)
    public enum Requirements {
        NEVER,

        INITIAL,

        ALWAYS,
    }

    /**
     * Reasons to force Live Channels TV App.
     */
    @JsonClass(generateAdapter = false)
    public enum LiveChannelsForceReason {
        /**
         * Do not enforce Live Channels.
         */
        NONE,

        /**
         * Tv applications pre-installed on the device are buggy.
         */
        TV_APP_IS_BUGGY,

        /**
         * No tv application is pre-installed on the device.
         */
        NOT_PREINSTALLED,
    }

    /**
     * The default is ALWAYS when IS_BRAVIA is set, otherwise INITIAL.
     */
    public static final Requirements DEFAULT_REQUIREMENTS = DeviceInfo.IS_BRAVIA
            ? Requirements.ALWAYS
            : Requirements.INITIAL;

    /**
     * IS_MITV is checked first, so it wins over IS_CHROMECAST_COPY when both are set. With neither
     * set the default is NONE.
     */
    public static final LiveChannelsForceReason DEFAULT_FORCE_REASON = DeviceInfo.IS_MITV
            ? LiveChannelsForceReason.TV_APP_IS_BUGGY
            : DeviceInfo.IS_CHROMECAST_COPY
            ? LiveChannelsForceReason.NOT_PREINSTALLED
            : LiveChannelsForceReason.NONE;

    public static final ImmutableSet TV_APPS_IGNORE;

    /**
     * DEFAULT must stay last. Static initialization runs in textual order, and the static block
     * reads the constants declared above it. If the block moved above them it would see nulls and
     * throw.
     */
    public static final ParcelableSetupConfig DEFAULT;

    static {
        // The default ignore set holds a single package name.
        TV_APPS_IGNORE = ImmutableSet.of("com.mediatek.wwtv.tvcenter");
        AbstractSetupConfig.Builder builder = new AbstractSetupConfig.Builder();
        if (DEFAULT_REQUIREMENTS == null) {
            throw new NullPointerException("Null requireInputsSelector");
        }
        builder.requireInputsSelector = DEFAULT_REQUIREMENTS;
        if (DEFAULT_FORCE_REASON == null) {
            throw new NullPointerException("Null forceLiveChannelsTvApp");
        }
        builder.forceLiveChannelsTvApp = DEFAULT_FORCE_REASON;
        builder.tvAppsIgnore = TV_APPS_IGNORE;
        builder.fallbackToDirectSetup = false;
        // Sets the same bit the JSON adapter sets after reading fallbackToDirectSetup.
        builder.initBits |= 1;
        DEFAULT = builder.build();
    }
}
