/*
 * Declares the top-level player settings: buffering times, a UDP proxy switch and URI, nested
 * experimental and expert settings, a scale mode and two auto-restart modes. builder() presets
 * every field except udproxyUri and marks all four tracked bits, so builder().build() succeeds
 * with udproxyUri left null. toString masks the proxy URI and renders the int-coded fields by
 * name.
 */
package player.settings;

import android.net.Uri;
import enums.FlatBufferEnums;
import fileaccess.UriMasker;
import util.ArrayUtils;

public abstract class PlayerSettings {
    public abstract int getMinBufferMs();

    public abstract int getMinRebufferMs();

    /** Same as getMinBufferMs. */
    public final int getBufferMs() {
        return getMinBufferMs();
    }

    /** Same as getMinRebufferMs. */
    public final int getRebufferMs() {
        return getMinRebufferMs();
    }

    public abstract boolean isUdpxyEnabled();

    public abstract Uri getUdproxyUri();

    /** Same as getUdproxyUri. */
    public final Uri getUdpxyUri() {
        return getUdproxyUri();
    }

    public abstract ExperimentalSettings getExperimental();

    public abstract ExpertSettings getExpert();

    public abstract int getScaleMode();

    public abstract int getAutoRestartOnError();

    public abstract int getAutoRestartOnStreamEnd();

    public abstract PlayerSettingsValue.PlayerSettingsBuilder toBuilder();

    public static PlayerSettingsValue.PlayerSettingsBuilder builder() {
        PlayerSettingsValue.PlayerSettingsBuilder builder = new PlayerSettingsValue.PlayerSettingsBuilder();
        builder.minBufferMs = 0;
        builder.minRebufferMs = 0;
        builder.isUdpxyEnabled = false;
        // Bits 0 to 2 mark minBufferMs, minRebufferMs and isUdpxyEnabled as set; they are needed
        // because the fields were assigned directly rather than through the setters.
        builder.initBits |= 0b111;
        builder.experimental = new ExperimentalSettingsValue();
        // Uses a fully built expert default, so the nested settings always start non-null.
        builder.expert = ExpertSettings.builder().build();
        builder.scaleMode = 0;
        // Bit 3 marks scaleMode as set.
        builder.initBits |= 0b1000;
        // build treats zero as missing here, so both auto-restart modes default to 3.
        builder.autoRestartOnError = 3;
        builder.autoRestartOnStreamEnd = 3;
        return builder;
    }

    @Override
    public final String toString() {
        // The proxy URI is printed only after UriMasker.maskUri. scaleMode indexes
        // ArrayUtils.scaleModeNames directly, so an out-of-range value throws instead of printing.
        return "PlayerSettings{"
                + "minBufferMs=" + getMinBufferMs() + ", "
                + "minRebufferMs=" + getMinRebufferMs() + ", "
                + "isUdpxyEnabled=" + isUdpxyEnabled() + ", "
                + "udproxyUri=" + UriMasker.maskUri(getUdproxyUri()) + ", "
                + "experimental=" + getExperimental() + ", "
                + "expert=" + getExpert() + ", "
                + "scaleMode=" + ArrayUtils.scaleModeNames[getScaleMode()] + ", "
                + "autoRestartOnError=" + FlatBufferEnums.toName(getAutoRestartOnError()) + ", "
                + "autoRestartOnStreamEnd=" + FlatBufferEnums.toName(getAutoRestartOnStreamEnd())
                + "}";
    }

    public abstract static class PlayerSettingsBaseBuilder {}
}
