// Stand-in for SQLiteEventStore of com.google.android.datatransport:transport-runtime, which the
// registry does not serve: only the function type its cursor readers implement.
package com.google.android.datatransport.runtime.scheduling.persistence;

public final class SQLiteEventStore {

    private SQLiteEventStore() {
    }

    public interface Function<T, U> {
        U apply(T input);
    }
}
