package text;

/**
 * String joining for messages and route names.
 */
public final class Strings {

    private Strings() {
    }

    /** The parts one after another, e.g. ("2", ":30") gives "2:30". */
    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
