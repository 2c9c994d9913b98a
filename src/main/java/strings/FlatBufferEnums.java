package strings;

/**
 * String joining helpers.
 */
public final class FlatBufferEnums {

    private FlatBufferEnums() {
    }

    /**
     * The two strings one after the other, e.g. ("a", ".request") gives "a.request".
     */
    public static String concat(String str, String str2) {
        return str + str2;
    }
}
