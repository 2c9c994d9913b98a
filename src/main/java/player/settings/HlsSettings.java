/*
 * Declares the HLS setting allowMuxedMpegTsTracks, whose default from ExpertSettings.builder() is
 * 3. toString renders it through FlatBufferEnums.toName.
 */
package player.settings;

import enums.FlatBufferEnums;

public abstract class HlsSettings {
    public abstract int getAllowMuxedMpegTsTracks();

    public abstract HlsSettingsValue.HlsSettingsBuilder toBuilder();

    /** Starts from the default that ExpertSettings.builder() holds. */
    public static HlsSettingsValue.HlsSettingsBuilder builder() {
        return ExpertSettings.builder().build().getHls().toBuilder();
    }

    @Override
    public final String toString() {
        return "PlayerHlsSettings{"
                + "allowMuxedMpegTsTracks=" + FlatBufferEnums.toName(getAllowMuxedMpegTsTracks())
                + "}";
    }
}
