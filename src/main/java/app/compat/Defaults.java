package app.compat;

import app.task.Condition;

import enums.FlatBufferEnums;

/**
 * Resolves option settings that may be left to a default.
 */
public final class Defaults {

    private Defaults() {
    }

    /**
     * True for yes (1), false for no (2); default or unset asks the supplier.
     */
    public static boolean orDefault(int option, Condition defaultValue) {
        return FlatBufferEnums.matches(option, defaultValue);
    }
}
