// Stand-in for PriorityMapping of com.google.android.datatransport:transport-runtime, which the
// registry does not serve: maps the stored int value of a Priority back to it.
package com.google.android.datatransport.runtime.util;

import com.google.android.datatransport.Priority;

public final class PriorityMapping {

    private PriorityMapping() {
    }

    public static Priority valueOf(int value) {
        Priority[] values = Priority.values();
        if (value < 0 || value >= values.length) {
            throw new IllegalArgumentException("Unknown Priority for value " + value);
        }
        return values[value];
    }

    public static int toInt(Priority priority) {
        return priority.ordinal();
    }
}
