package enums;

/**
 * Enum constants kept as ints: the constant with ordinal n is n + 1, so that 0 can stand for none.
 */
public final class EnumOrdinals {

    private EnumOrdinals() {
    }

    /** The ints of all constants of an enum with count constants, in declaration order. */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int index = 0; index < count; index++) {
            values[index] = index + 1;
        }
        return values;
    }

    public static int ordinal(int value) {
        return value - 1;
    }
}
