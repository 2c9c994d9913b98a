// Stand-in for SynchronizationGuard of com.google.android.datatransport:transport-runtime, which the
// registry does not serve: runs a section of work under the event store's lock.
package com.google.android.datatransport.runtime.synchronization;

public interface SynchronizationGuard {

    interface CriticalSection<T> {
        T execute();
    }

    <T> T runCriticalSection(CriticalSection<T> criticalSection);
}
