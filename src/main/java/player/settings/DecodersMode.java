package player.settings;

/**
 * Decoder modes by name: DEFAULT (0), OFF (1), ON (2), PREFER (3).
 */
public final class DecodersMode {

    private DecodersMode() {
    }

    /**
     * Parses a mode name, ignoring case; an unknown name fails.
     */
    public static int fromString(String name) {
        return DecodersSettings.parseMode(name);
    }
}
