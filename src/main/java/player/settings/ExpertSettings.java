/*
 * Declares the expert settings as five nested settings objects and supplies their defaults.
 * builder() assigns every field a non-null value, so builder().build() succeeds. The builder()
 * methods of the decoder, H.264, HLS and network settings all start from these defaults.
 */
package player.settings;

public abstract class ExpertSettings {
    @Deprecated
    public abstract TifSettings getTif();

    public abstract DecodersSettings getDecoders();

    public abstract H264Settings getH264();

    public abstract NetworkSettings getNetwork();

    public abstract HlsSettings getHls();

    public abstract ExpertSettingsValue.ExpertSettingsBuilder toBuilder();

    public static ExpertSettingsValue.ExpertSettingsBuilder builder() {
        ExpertSettingsValue.ExpertSettingsBuilder builder = new ExpertSettingsValue.ExpertSettingsBuilder();
        builder.h264 = new H264SettingsValue(true, false);
        builder.tif = new TifSettingsValue();
        builder.decoders = new DecodersSettingsValue(0, 3);
        // The network default nests a user agent built from UserAgentSettings.builder().
        builder.network = new NetworkSettingsValue(3, 0L, UserAgentSettings.builder().build());
        builder.hls = new HlsSettingsValue(3);
        return builder;
    }
}
