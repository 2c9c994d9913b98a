package common;

import app.task.Condition;

import enums.FlatBufferEnums;

/**
 * The yes/no options of the settings as the ints of {@link FlatBufferEnums}: 0 unset, 1 yes,
 * 2 no, 3 default.
 */
public final class YesNo {

    public static final int YES = FlatBufferEnums.YES;
    public static final int NO = FlatBufferEnums.NO;
    public static final int DEFAULT = FlatBufferEnums.DEFAULT;

    private YesNo() {
    }

    /** True for yes, false for no; default or unset asks defaultValue. */
    public static boolean isYes(int option, Condition defaultValue) {
        return FlatBufferEnums.matches(option, defaultValue);
    }

    public static String name(int option) {
        return FlatBufferEnums.toName(option);
    }
}
