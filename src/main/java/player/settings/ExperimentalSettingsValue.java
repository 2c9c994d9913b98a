/*
 * Gives field-less settings value semantics, so any two instances are interchangeable and need no
 * state to compare or hash.
 */
package player.settings;

/**
 * Immutable, field-less experimental settings, equal to any other ExperimentalSettings.
 */
public final class ExperimentalSettingsValue extends ExperimentalSettings {

    @Override
    public final boolean equals(Object object) {
        return object == this || object instanceof ExperimentalSettings;
    }

    /**
     * A constant hash keeps it consistent with equals, which treats every ExperimentalSettings as
     * the same value.
     */
    @Override
    public final int hashCode() {
        return 1;
    }

    @Override
    public final String toString() {
        return "ExperimentalSettings{}";
    }
}
