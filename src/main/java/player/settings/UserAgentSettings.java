/*
 * Declares user agent settings: an int mode, a custom string and a force flag. builder() starts a
 * fresh builder with mode 0 and force false and marks both tracked bits. toString and parseMode
 * map modes to and from the Assertions.USER_AGENT_MODES table.
 */
package player.settings;

import checks.Assertions;
import work.impl.MiscUtils;

public abstract class UserAgentSettings {
    public abstract int getMode();

    public abstract String getCustom();

    public abstract boolean isForce();

    public abstract UserAgentSettingsValue.UserAgentSettingsBuilder toBuilder();

    public static UserAgentSettingsValue.UserAgentSettingsBuilder builder() {
        UserAgentSettingsValue.UserAgentSettingsBuilder builder = new UserAgentSettingsValue.UserAgentSettingsBuilder();
        // Goes through setMode, so bit 0 is set here; bit 1, for force, is set by hand below
        // because force is assigned directly.
        builder.setMode(0);
        builder.custom = "";
        builder.force = false;
        builder.initBits |= 0b10;
        return builder;
    }

    @Override
    public final String toString() {
        // getMode() indexes the table directly, so an out-of-range mode throws before the
        // lower-cased name is printed.
        return "PlayerUserAgentSettings{"
                + "mode=" + Assertions.USER_AGENT_MODES[getMode()].toLowerCase() + ", "
                + "custom=" + getCustom() + ", "
                + "force=" + isForce()
                + "}";
    }

    /**
     * Scans the first eight table entries case-insensitively and returns the first match. Unlike
     * DecodersSettings.parseMode, it throws IllegalArgumentException when nothing matches,
     * including for null.
     */
    public static int parseMode(String mode) {
        int i = 0;
        while (i != 8) {
            if (Assertions.USER_AGENT_MODES[i].equalsIgnoreCase(mode))
                return i;
            ++i;
        }
        throw new IllegalArgumentException(MiscUtils.concatStrings("Unknown mode: ", mode));
    }

    public abstract static class UserAgentSettingsBaseBuilder {}
}
