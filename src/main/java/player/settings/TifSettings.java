package player.settings;

/**
 * Deprecated TV input settings; the table has no fields, only its presence is stored.
 */
@Deprecated
public abstract class TifSettings {
}
