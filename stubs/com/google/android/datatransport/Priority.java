// Stand-in for Priority of com.google.android.datatransport:transport-api, which the registry does
// not serve: the delivery priority of an event, in the order of its int values.
package com.google.android.datatransport;

public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
