package routes;

/**
 * The kinds of route entry, as the ints of {@link enums.EnumOrdinals}: 1 starts an activity, 2 calls
 * a static method for the intent, 3 hands the parameters to a handler. The flag is the byte that
 * opens an entry in the route trie.
 */
public final class MatchTypes {

    public static final int ACTIVITY = 1;
    public static final int METHOD = 2;
    public static final int HANDLER = 3;

    private static final String[] NAMES = {"Activity", "Method", "Handler"};

    private MatchTypes() {
    }

    public static byte flag(int matchType) {
        return (byte) matchType;
    }

    public static String name(int matchType) {
        return NAMES[matchType - 1];
    }
}
