package player.settings;

/**
 * Immutable, field-less TV input settings, equal to any other TifSettings.
 */
@Deprecated
public final class TifSettingsValue extends TifSettings {

    @Override
    public final boolean equals(Object object) {
        return object == this || object instanceof TifSettings;
    }

    @Override
    public final int hashCode() {
        return 1;
    }

    @Override
    public final String toString() {
        return "TifSettings{}";
    }
}
