/*
 * Joins five strings, in argument order, into a StringBuilder that callers can keep appending to.
 */
package format;

/**
 * String building helpers.
 */
public final class FlatBufferEnums {

    private FlatBufferEnums() {
    }

    public static StringBuilder newBuilderFive(String str, String str2, String str3, String str4, String str5) {
        // A null first string throws, while any later null string is appended as "null".
        return new StringBuilder(str).append(str2).append(str3).append(str4).append(str5);
    }
}
