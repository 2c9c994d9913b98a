package archive.stream;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

public class BitInputStream implements Closeable {

    /**
     * MASKS[i] has the low i bits set and MASKS[0] stays 0; for example MASKS[3] is 7 and MASKS[8]
     * is 255.
     */
    public static final long[] MASKS = new long[64];

    static {
        for (int i = 1; i <= 63; i++) {
            MASKS[i] = (MASKS[i - 1] << 1) + 1;
        }
    }

    public final InputStream input;

    public final ByteOrder byteOrder;

    public long bitCache = 0;

    public int bitsCached = 0;

    /**
     * Constructs a new BitInputStream, that sources its data from the given
     * InputStream and uses the given byte order.
     *
     * @param inputStream the InputStream to read from
     * @param byteOrder   the order of bytes in the stream
     */
    public BitInputStream(final InputStream inputStream, final ByteOrder byteOrder) {
        this.input = inputStream;
        this.byteOrder = byteOrder;
    }

    /**
     * Reads up to 63 bits.
     *
     * @param count the amount of bits to read, must be between 0 and 63.
     * @return the bits concatenated as a long using the stream's byte order.
     * EOF will result in -1
     * @throws IOException on error
     */
    public final long readBits(final int count) throws IOException {
        if (count < 0 || count > 63) {
            throw new IllegalArgumentException("count must not be negative or greater than 63");
        }

        // Whole bytes are pulled in until at least count bits are cached, so leftover bits carry
        // over to the next call.
        while (bitsCached < count) {
            long nextByte = input.read();

            // At end of stream this returns -1 and keeps the bits already cached, so a short read
            // is not partly consumed.
            if (nextByte < 0) {
                return nextByte;
            }

            if (bitsCached + 8 > 64) {
                return readOverflow(count, nextByte);
            }

            // Little-endian puts each new byte above the cached bits and takes output from the
            // bottom. Big-endian shifts the cache up, appends the byte at the bottom and takes
            // output from the top.
            if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
                nextByte <<= bitsCached;
                bitCache |= nextByte;
            } else {
                bitCache <<= 8;
                bitCache |= nextByte;
            }
            bitsCached += 8;
        }

        final long bitsOut;
        if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
            bitsOut = (bitCache & MASKS[count]);
            bitCache >>>= count;
        } else {
            // Consumed high bits are not cleared here; the mask drops them, and later left shifts
            // push them out.
            bitsOut = (bitCache >> (bitsCached - count)) & MASKS[count];
        }
        bitsCached -= count;

        return bitsOut;
    }

    private long readOverflow(final int count, final long nextByte) {
        final int fromByte = count - bitsCached;
        final long bitsOut;
        if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
            bitsOut = (bitCache | (nextByte << bitsCached)) & MASKS[count];
            bitCache = nextByte >>> fromByte;
        } else {
            bitsOut = ((bitCache & MASKS[bitsCached]) << fromByte) | (nextByte >>> (8 - fromByte));
            bitCache = nextByte;
        }
        bitsCached = 8 - fromByte;
        return bitsOut;
    }

    @Override
    public final void close() throws IOException {
        input.close();
    }
}
