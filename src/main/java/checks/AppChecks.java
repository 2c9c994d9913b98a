package checks;

/**
 * Checks of the screens' own state.
 */
public final class AppChecks {

    private AppChecks() {
    }

    /** Always throws IllegalStateException with the message. */
    public static IllegalStateException fail(String message) {
        throw Assertions.fail(message);
    }
}
