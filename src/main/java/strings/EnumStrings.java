package strings;

/**
 * Names of the enum-like ints that the session's value classes keep; a value of 0 stands for
 * none.
 */
public final class EnumStrings {

    private EnumStrings() {
    }

    /**
     * The type of a session memory-trim event: 1 trims the player's memory, 2 restarts playback
     * (see TvSessionMemoryTrimmerConfig's trimMemory and restartPlayback).
     */
    public static String eventTypeName(int eventType) {
        switch (eventType) {
            case 1:
                return "TRIM_MEMORY";
            case 2:
                return "RESTART_PLAYBACK";
            default:
                return "null";
        }
    }
}
