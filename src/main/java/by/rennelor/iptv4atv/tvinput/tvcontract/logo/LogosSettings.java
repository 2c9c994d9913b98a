/*
 * Abstract logo settings made of three boolean flags and built through LogosSettingsValue.Builder.
 * builder() returns a builder already filled with defaults and with all three initBits set, so it
 * can build at once or be partly overridden, as the JSON adapter does. Two ready-made configs are
 * prepared in the static block: DEFAULTS always installs channel logos, while
 * DEFAULTS_FROM_BUILDER uses the device-dependent default.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.logo;

import android.os.Parcelable;

import device.DeviceInfo;

import com.squareup.moshi.JsonClass;

import tvinput.logo.ParcelableLogoConfig;

/**
 * Logo settings.
 */
@JsonClass(generateAdapter = true)
public abstract class LogosSettings implements Parcelable {

    /**
     * True unless DeviceInfo.IS_CUSTOM_DEVICE is set.
     */
    public static final boolean DEFAULT_INSTALL_CHANNELS_LOGO = !DeviceInfo.IS_CUSTOM_DEVICE;

    public static final ParcelableLogoConfig DEFAULTS;

    public static final ParcelableLogoConfig DEFAULTS_FROM_BUILDER;

    static {
        final LogosSettingsValue.Builder builder = builder();
        // Unlike builder(), DEFAULTS installs channel logos regardless of device.
        builder.installChannelsLogo = true;
        builder.channelsLogoPreferEpg = false;
        builder.useChannelsLogoForPrograms = true;
        builder.initBits = (byte) (builder.initBits | 1 | 2 | 4);
        DEFAULTS = builder.builder();
        DEFAULTS_FROM_BUILDER = builder().builder();
    }

    public static LogosSettingsValue.Builder builder() {
        final LogosSettingsValue.Builder builder = new LogosSettingsValue.Builder();
        builder.installChannelsLogo = DEFAULT_INSTALL_CHANNELS_LOGO;
        builder.channelsLogoPreferEpg = false;
        builder.useChannelsLogoForPrograms = true;
        // Bits 1, 2 and 4 together make 7, so Builder.builder() finds every property marked as set
        // and does not throw.
        builder.initBits = (byte) (builder.initBits | 1 | 2 | 4);
        return builder;
    }

    public abstract boolean getChannelsLogoPreferEpg();

    public abstract boolean getInstallChannelsLogo();

    public abstract LogosSettingsValue.Builder toBuilder();

    public abstract boolean getUseChannelsLogoForPrograms();

    // The logos screen reads the flags under these names.

    public final boolean installChannelsLogo() {
        return getInstallChannelsLogo();
    }

    public final boolean preferEpgLogo() {
        return getChannelsLogoPreferEpg();
    }

    public final boolean useChannelsLogoForPrograms() {
        return getUseChannelsLogoForPrograms();
    }
}
