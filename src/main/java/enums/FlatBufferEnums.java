package enums;

import app.task.Condition;

import java.util.function.IntPredicate;

/**
 * Names and checks for the enum-like ints stored in the settings tables and session errors.
 * Option values: 0 unset, 1 yes, 2 no, 3 default (decided by a remote-config condition).
 */
public final class FlatBufferEnums {

    public static final int YES = 1;
    public static final int NO = 2;
    public static final int DEFAULT = 3;

    private FlatBufferEnums() {
    }

    /**
     * The value stored in a settings table for an option: unset (0) is stored as -1, the value
     * the tables leave out; yes, no and default as 0, 1 and 2.
     */
    public static int toValue(int option) {
        return option - 1;
    }

    /**
     * The option for a value read from a settings table; the reverse of toValue, so an absent
     * value (-1) reads as unset.
     */
    public static int fromValue(int stored) {
        return stored + 1;
    }

    public static String toName(int value) {
        switch (value) {
            case YES:
                return "YES";
            case NO:
                return "NO";
            case DEFAULT:
                return "DEFAULT";
            default:
                return "null";
        }
    }

    /**
     * True for yes, false for no; any other value (default, unset) asks the condition.
     */
    public static boolean matches(int value, Condition defaultValue) {
        switch (value) {
            case YES:
                return true;
            case NO:
                return false;
            default:
                return defaultValue.check();
        }
    }

    public static boolean matches(int value, IntPredicate predicate) {
        return predicate.test(value);
    }

    public static String sessionAffectName(int affect) {
        switch (affect) {
            case 1:
                return "NONE";
            case 2:
                return "RESTART";
            case 3:
                return "RESET";
            default:
                return "null";
        }
    }

    public static String userAffectName(int affect) {
        switch (affect) {
            case 1:
                return "NONE";
            case 2:
                return "WARNING";
            case 3:
                return "ERROR";
            case 4:
                return "CRITICAL";
            default:
                return "null";
        }
    }
}
