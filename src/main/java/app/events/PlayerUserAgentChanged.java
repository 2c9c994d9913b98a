/*
 * Immutable event carrying the player's user-agent settings, exposed through
 * ProgramSource.source() and used alone for equality and hashing.
 */
package app.events;

import player.settings.UserAgentSettings;
import player.settings.UserAgentSettingsValue;

public final class PlayerUserAgentChanged extends ProgramSource {

    public final UserAgentSettings userAgentSettings;

    /**
     * The argument must be a UserAgentSettingsValue but is kept as UserAgentSettings. It is not
     * null-checked, and equals() and hashCode() call its methods, so callers pass a non-null
     * value.
     */
    public PlayerUserAgentChanged(UserAgentSettingsValue useragentSettings) {
        this.userAgentSettings = useragentSettings;
    }

    @Override
    public final UserAgentSettings source() {
        return userAgentSettings;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof ProgramSource) {
            ProgramSource that = (ProgramSource) obj;
            return userAgentSettings.equals(that.source());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= userAgentSettings.hashCode();
        return h$;
    }

    @Override
    public final String toString() {
        return "PlayerUserAgentChanged{userAgentSettings=" + userAgentSettings + "}";
    }
}
