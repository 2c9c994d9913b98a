// Stand-in for SynchronizationException of com.google.android.datatransport:transport-runtime, which
// the registry does not serve: the event store's lock could not be taken in time.
package com.google.android.datatransport.runtime.synchronization;

public class SynchronizationException extends RuntimeException {

    public SynchronizationException(String message, Throwable cause) {
        super(message, cause);
    }
}
