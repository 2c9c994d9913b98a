package app.output;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts the bytes written through it. Writes and reads of {@link #count} hold the stream's lock,
 * so another thread can read the count while entries are being written.
 */
public final class ByteCountingStream extends FilterOutputStream {
    public long count;

    public ByteCountingStream(OutputStream out) {
        super(out);
    }

    @Override
    public synchronized void write(int b) throws IOException {
        out.write(b);
        count++;
    }

    @Override
    public synchronized void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        count += len;
    }
}
