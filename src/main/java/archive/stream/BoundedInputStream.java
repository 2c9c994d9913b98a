package archive.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that reads from {@code in} until {@code remaining == 0}; its
 * {@code close()} implementation is a no-op.
 */
public final class BoundedInputStream extends InputStream {

    public final InputStream in;

    public long remaining;

    /**
     * limit is a byte count. Closing this stream never closes the wrapped one.
     */
    public BoundedInputStream(final long limit, final FilterInputStream filteredInputStream) {
        this.in = filteredInputStream;
        this.remaining = limit;
    }

    @Override
    public final int read() throws IOException {
        if (remaining > 0) {
            remaining--;
            return in.read();
        }
        return -1;
    }

    @Override
    public final int read(final byte[] b, final int off, final int len) throws IOException {
        // Once remaining is zero this reports end of stream without touching the wrapped stream.
        if (remaining == 0) {
            return -1;
        }

        // the cast only happens when remaining is below len, so it fits into an int.
        final int maxRead = (len > remaining)
            ? (int)remaining
            : len;

        final int read = in.read(b, off, maxRead);
        // A -1 from the wrapped stream leaves remaining unchanged.
        if (read >= 0) {
            remaining -= read;
        }
        return read;
    }

    @Override
    public final void close() {
        // do nothing.
    }
}
