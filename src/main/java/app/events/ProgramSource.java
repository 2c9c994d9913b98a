package app.events;

import player.settings.UserAgentSettings;

/**
 * Exposes a single source() value of type UserAgentSettings.
 */
public abstract class ProgramSource {

    public abstract UserAgentSettings source();
}
