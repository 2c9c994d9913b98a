package app.files;

import by.rennelor.io.ThresholdReachedException;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.input.ProxyInputStream;

/**
 * Counts bytes through afterRead and, through beforeRead, refuses a read that would take the count past threshold.
 * The sums are long, so int counts cannot overflow them.
 */
public final class ThresholdInputStream extends ProxyInputStream {

    public final long threshold;
    public long bytesRead;
    public ThresholdReachedException thresholdException;
    public int markPosition;

    public ThresholdInputStream(long threshold, InputStream source) {
        super(source);
        this.threshold = threshold;
        bytesRead = 0L;
        markPosition = 0;
    }

    public final InputStream getInputStream() {
        return this.in;
    }

    // Fails before a read that would take the total past the threshold.
    @Override
    public final void beforeRead(int count) throws ThresholdReachedException {
        long limit = threshold;
        long total = bytesRead + (long) count;

        // Reaching the threshold exactly is allowed. With threshold 100 and 90 bytes read, a
        // request of 10 passes and a request of 11 throws.
        if (limit >= total) {
            return;
        }

        long readSoFar = bytesRead;
        long requested = (long) count;
        thresholdException = new ThresholdReachedException(limit, readSoFar, requested);
        throw thresholdException;
    }

    @Override
    public final void afterRead(int count) {
        long total = bytesRead + (long) count;
        bytesRead = total;
    }

    @Override
    public final synchronized void mark(int readLimit) {
        markPosition = (int) bytesRead;
        super.mark(readLimit);
    }

    @Override
    public final synchronized void reset() throws IOException {
        int position = markPosition;
        super.reset();
        bytesRead = (long) position;
    }
}
