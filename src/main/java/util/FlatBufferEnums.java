package util;

import app.task.Condition;

/**
 * Helpers for the playback value classes' toString and for option settings.
 */
public final class FlatBufferEnums {

    private FlatBufferEnums() {
    }

    /**
     * Appends the value and the closing text to the caller's builder and returns its whole content.
     */
    public static String appendAndClose(StringBuilder sb, int value, String close) {
        sb.append(value);
        sb.append(close);
        return sb.toString();
    }

    /**
     * Option value 1 is yes, 2 is no; anything else (3 default, 0 unset) asks the condition.
     */
    public static boolean readBoolean(int value, Condition defaultValue) {
        return enums.FlatBufferEnums.matches(value, defaultValue);
    }
}
