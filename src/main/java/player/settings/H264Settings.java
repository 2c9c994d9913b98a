/*
 * Declares the H.264 flags allowNonIdrKeyframes and detectAccessUnits; builder() yields a builder
 * preset to true and false respectively.
 */
package player.settings;

public abstract class H264Settings {
    public abstract boolean getAllowNonIdrKeyframes();

    public abstract boolean getDetectAccessUnits();

    public abstract H264SettingsValue.H264SettingsBuilder toBuilder();

    /** Starts from the default that ExpertSettings.builder() holds. */
    public static H264SettingsValue.H264SettingsBuilder builder() {
        return ExpertSettings.builder().build().getH264().toBuilder();
    }

    public abstract static class H264SettingsBaseBuilder {}
}
