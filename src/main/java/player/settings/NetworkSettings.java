/*
 * Declares network settings: a single-connection mode, a long timestamp for forcing insecure
 * connections, and a nested user agent. builder() yields the defaults 3, 0 and the default user
 * agent.
 */
package player.settings;

public abstract class NetworkSettings {
    public abstract int getSingleConnectionMode();

    public abstract long getForceInsecureConnectionTillTimestamp();

    public abstract UserAgentSettings getUserAgent();

    public abstract NetworkSettingsValue.NetworkSettingsBuilder toBuilder();

    /** Starts from the default that ExpertSettings.builder() holds. */
    public static NetworkSettingsValue.NetworkSettingsBuilder builder() {
        return ExpertSettings.builder().build().getNetwork().toBuilder();
    }
}
