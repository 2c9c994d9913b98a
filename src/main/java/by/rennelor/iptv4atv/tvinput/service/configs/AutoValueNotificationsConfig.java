/*
 * Immutable value holding one non-null presentation mode for notifications. Equality compares the
 * mode with any NotificationsConfig, and toString prints it.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

public final class AutoValueNotificationsConfig extends NotificationsConfig {

    public final PresentationMode presentationMode;

    public AutoValueNotificationsConfig(PresentationMode presentationMode) {
        // Rejecting null here keeps equals and hashCode free of null checks.
        if (presentationMode == null) {
            throw new NullPointerException("Null presentationMode");
        }
        this.presentationMode = presentationMode;
    }

    @Override
    public PresentationMode getPresentationMode() {
        return presentationMode;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any NotificationsConfig counts, not only this class, and is compared through its getter.
        if (o instanceof NotificationsConfig) {
            return presentationMode.equals(((NotificationsConfig) o).getPresentationMode());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 1000003 ^ presentationMode.hashCode();
    }

    @Override
    public String toString() {
        return "NotificationsConfig{presentationMode=" + presentationMode + "}";
    }
}
