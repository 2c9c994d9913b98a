/*
 * Small helpers: subtract, isEqualTo and decrement reject a zero argument with throw null, raising
 * NullPointerException. Two methods start StringBuilders, and copyPrefix copies the start of
 * SEQUENCE.
 */
package solver;

public final class SolverMath {
    public static final int[] SEQUENCE = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};

    public static int subtract(int i, int i2) {
        if (i == 0 || i2 == 0) {
            throw null;
        }
        return i - i2;
    }

    public static boolean isEqualTo(int i, int i2) {
        if (i != 0) {
            return i == i2;
        }
        throw null;
    }

    public static StringBuilder startBuilder(String str) {
        return new StringBuilder().append(str);
    }

    public static StringBuilder concatBuilder(String str, String str2) {
        return new StringBuilder().append(str).append(str2);
    }

    public static int decrement(int value) {
        if (value == 0) {
            throw null;
        }
        return value - 1;
    }

    /**
     * copyPrefix(3) gives {1, 2, 3}; lengths above 12 make arraycopy throw
     * ArrayIndexOutOfBoundsException.
     */
    public static int[] copyPrefix(int length) {
        int[] result = new int[length];
        System.arraycopy(SEQUENCE, 0, result, 0, length);
        return result;
    }
}
