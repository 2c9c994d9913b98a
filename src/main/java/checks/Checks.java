package checks;

/**
 * Argument checks under the name the stream wrappers use; they throw as {@link Assertions} does.
 */
public final class Checks {

    private Checks() {
    }

    public static void checkArgument(boolean condition) {
        Assertions.checkArgument(condition);
    }
}
