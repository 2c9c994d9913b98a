/*
 * Counts the bytes read from a bounded source and feeds each one into a CRC32, then compares the
 * running value with an expected checksum once the byte limit is reached. Every read, including
 * skip, goes through readSingle or readChecked, so no byte bypasses the checksum. A mismatch
 * raises an IOException on the read that consumes the last covered byte.
 */
package archive.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

/**
 * A wrapper that computes a crc32 checksum over the bytes read.
 * It throws once the expected amount of bytes was read and the checksum does not match.
 */
public final class ChecksumInputStream extends InputStream {

    public final InputStream in;

    public final long checksum;

    public final Checksum crc = new CRC32();

    public long remaining;

    /**
     * limit is the number of bytes the checksum covers, and checksum is compared with
     * CRC32.getValue(), which lies between 0 and 2^32-1.
     */
    public ChecksumInputStream(final BoundedInputStream in, final long limit, final long checksum) {
        this.in = in;
        this.checksum = checksum;
        this.remaining = limit;
    }

    /**
     * The constructor only accepts a BoundedInputStream, whose close does nothing, so this leaves
     * the underlying source open.
     */
    public final void closeInput() throws IOException {
        in.close();
    }

    @Override
    public final void close() throws IOException {
        closeInput();
    }

    public final int readSingle() throws IOException {
        if (remaining <= 0) {
            return -1;
        } else {
            final int read = in.read();
            if (read >= 0) {
                crc.update(read);
                --remaining;
            }
            // The comparison runs only on the read that brings remaining to exactly zero. After
            // that, the remaining <= 0 test above makes every call return -1 without reading.
            if (remaining == 0 && checksum != crc.getValue()) {
                throw new IOException("Checksum verification failed");
            }
            return read;
        }
    }

    public final int readChecked(final byte[] b, final int off, final int len) throws IOException {

        final int read = in.read(b, off, len);
        if (read >= 0) {
            crc.update(b, off, read);
            remaining -= read;
        }
        // This uses <= 0, so a bulk read that takes remaining past zero still triggers the
        // comparison. A read returning -1 while remaining is still positive skips it.
        if (remaining <= 0 && checksum != crc.getValue()) {
            throw new IOException("Checksum verification failed");
        }
        return read;
    }

    public final long skipOne(final long n) throws IOException {
        // n is ignored and at most one byte is consumed, through readSingle, so the skipped byte
        // still updates the CRC. The result is 1 when a byte was read and 0 at end of stream.
        return readSingle() >= 0
            ? 1
            : 0;
    }

    @Override
    public final int read() throws IOException {
        return readSingle();
    }

    @Override
    public final long skip(final long n) throws IOException {
        return skipOne(n);
    }

    @Override
    public final int read(final byte[] b, final int off, final int len) throws IOException {
        return readChecked(b, off, len);
    }

    @Override
    public final int read(final byte[] b) throws IOException {
        return readChecked(b, 0, b.length);
    }
}
