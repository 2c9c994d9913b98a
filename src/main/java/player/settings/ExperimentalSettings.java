package player.settings;

/**
 * Experimental player settings; the table has no fields yet, only its presence is stored.
 */
public abstract class ExperimentalSettings {
}
