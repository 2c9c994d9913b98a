/*
 * Holds decoder settings as a mode and a tunneledPlayback value. builder() copies the decoder
 * default (mode 0, tunneledPlayback 3) out of a freshly built ExpertSettings. toString turns mode
 * into a name through the LifecycleBinder.decoderModeNames table and tunneledPlayback through
 * FlatBufferEnums.toName. parseMode does the reverse lookup for mode.
 */
package player.settings;

import checks.Assertions;
import enums.FlatBufferEnums;
import lifecycle.LifecycleBinder;

public abstract class DecodersSettings {
    public abstract int getMode();

    public abstract int getTunneledPlayback();

    public abstract DecodersSettingsValue.DecodersSettingsBuilder toBuilder();

    /** Starts from the default that ExpertSettings.builder() holds. */
    public static DecodersSettingsValue.DecodersSettingsBuilder builder() {
        return ExpertSettings.builder().build().getDecoders().toBuilder();
    }

    @Override
    public final String toString() {
        // getMode() indexes the name table directly, so a mode outside the table's bounds throws
        // ArrayIndexOutOfBoundsException here instead of printing.
        return "PlayerDecodersSettings{"
                + "mode=" + LifecycleBinder.decoderModeNames[getMode()] + ", "
                + "tunneledPlayback=" + FlatBufferEnums.toName(getTunneledPlayback())
                + "}";
    }

    /**
     * Scans only the first four table entries, case-insensitively, and returns the first match, so
     * a repeated name resolves to the lower index. A null or unmatched name matches nothing and
     * reaches Assertions.fail.
     */
    public static int parseMode(String mode) {
        for (int i = 0; i != 4; i++)
            if (LifecycleBinder.decoderModeNames[i].equalsIgnoreCase(mode))
                return i;
        Assertions.fail("Unknown mode name: %s", mode);
        throw null;
    }

    public abstract static class DecodersSettingsBaseBuilder {}
}
