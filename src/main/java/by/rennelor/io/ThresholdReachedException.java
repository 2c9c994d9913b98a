/*
 * IOException whose message reports the byte threshold with the processed and queued counts, e.g.
 * "Threshold of 100 bytes have been reached. Processed: 80 bytes. Queued: 40 bytes".
 */
package by.rennelor.io;

import java.io.IOException;

public final class ThresholdReachedException extends IOException {

    public ThresholdReachedException(long threshold, long bytesProcessed, long bytesQueued) {
        super("Threshold of " + threshold + " bytes have been reached. " +
                "Processed: " + bytesProcessed + " bytes. " +
                "Queued: " + bytesQueued + " bytes");
    }
}
