/*
 * Accumulates totals for XZ blocks as they are decoded, then checks an XZ Index read from a stream
 * against them. addRecord must be called once per block before verifyIndex. It sums the rounded
 * unpadded sizes, the uncompressed sizes and the encoded length of each index record, and folds
 * each size pair into a digest. verifyIndex rebuilds the same state in a fresh verifier from the
 * index's records and compares totals and digests. It then checks the zero padding and the CRC32
 * that close the index, low byte first.
 */
package archive.xz;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import org.tukaani.xz.check.Check;
import checks.Assertions;
import org.tukaani.xz.CorruptedInputException;
import org.tukaani.xz.XZIOException;

public final class XzIndexVerifier {

    public long unpaddedTotal = 0;

    public long uncompressedTotal = 0;

    public final Check digest;

    public long indexSize = 0;

    public long recordCount = 0;

    public final XZIOException corruptionError = new CorruptedInputException();

    /**
     * The CRC32 digest is used only when creating SHA256 throws. verifyIndex builds its expected
     * verifier with this same constructor, so both sides normally hash with the same kind.
     */
    public XzIndexVerifier() throws NoSuchAlgorithmException {
        // fall back to the other digest kind when the first one is unavailable.
        Check md;
        try {
            md = new org.tukaani.xz.check.SHA256();
        } catch (NoSuchAlgorithmException e) {
            md = new org.tukaani.xz.check.CRC32();
        }

        digest = md;
    }

    public final void addRecord(final long unpaddedSize, final long uncompressedSize) throws XZIOException {
        // Unpadded sizes are rounded up to a multiple of four, so 13 becomes 16. indexSize grows
        // by the byte length of both sizes written as 7-bit variable-length integers.
        unpaddedTotal += (unpaddedSize + 3) & ~3L;
        uncompressedTotal += uncompressedSize;
        indexSize += vintSize(unpaddedSize) + vintSize(uncompressedSize);
        ++recordCount;

        // the index size is rounded up to a multiple of four bytes
        if (unpaddedTotal < 0
            || uncompressedTotal < 0
            || ((vintSize(recordCount) + 1 + indexSize + 4 + 3) & ~3L) > (1L << 34)
            || ((vintSize(recordCount) + 1 + indexSize + 4 + 3) & ~3L) + unpaddedTotal + 12 + 12 < 0)
        {
            // Raised when a sum has overflowed below zero, when the padded index (count, one
            // indicator byte, records, 4-byte CRC) would exceed 2^34 bytes, or when adding the two
            // 12-byte stream header and footer overflows.
            throw corruptionError;
        }

        // aggregate
        ByteBuffer buf = ByteBuffer.allocate(2 * Long.BYTES);
        // Both sizes are written as 8-byte big-endian longs, so the digest sees a fixed 16-byte
        // record per block.
        buf.putLong(unpaddedSize);
        buf.putLong(uncompressedSize);
        byte[] b = buf.array();
        digest.update(b, 0, b.length);
    }

    public final void verifyIndex(final InputStream is) throws IOException, NoSuchAlgorithmException {

        final CRC32 crc32 = new CRC32();
        // One zero byte goes into the CRC before reading, matching the +1 byte counted for the
        // index indicator in the size formulas.
        crc32.update(0);

        final CheckedInputStream crcIs = new CheckedInputStream(is, crc32);

        // The record count comes first, and a mismatch means the index does not describe the
        // blocks passed to addRecord.
        if  (org.tukaani.xz.common.DecoderUtil.decodeVLI(crcIs) !=  recordCount) {
            throw new CorruptedInputException(
                "XZ Block Header or the start of XZ Index is corrupt");
        }

        XzIndexVerifier expected = new XzIndexVerifier();
        for (long i = 0; i < recordCount; i++) {
            long unpaddedSize = org.tukaani.xz.common.DecoderUtil.decodeVLI(crcIs);
            long uncompressedSize = org.tukaani.xz.common.DecoderUtil.decodeVLI(crcIs);

            try {
                expected.addRecord(unpaddedSize, uncompressedSize);
            } catch (XZIOException e) {
                throw new CorruptedInputException("XZ Index is corrupt");
            }

            // try to be fail fast if we exceed totals
            if (expected.unpaddedTotal > unpaddedTotal
                || expected.uncompressedTotal > uncompressedTotal
                || expected.indexSize > indexSize)
            {
                // Fails as soon as any running total passes the recorded one, without reading the
                // remaining records.
                throw new CorruptedInputException("XZ Index is corrupt");
            }
        }

        // Equal totals can still come from records in another order or split differently, so the
        // digests of the record pairs are compared as well.
        if (expected.unpaddedTotal != unpaddedTotal
            || expected.uncompressedTotal != uncompressedTotal
            || expected.indexSize != indexSize
            || !Arrays.equals(expected.digest.finish(), digest.finish()))
        {
            throw new CorruptedInputException("XZ Index is corrupt");
        }

        final DataInputStream in = new DataInputStream(crcIs);
        // 3 & -n is the padding to the next multiple of four. For one record with sizes 100 and
        // 200, n = 1 + 1 + (1 + 2) + 4 = 9, and -9 & 3 = 3 zero bytes.
        for (int i = (int)(3 & -(vintSize(recordCount) + 1 + indexSize + 4)); i > 0; --i) {
            if (in.readUnsignedByte() != 0x00) {
                throw new CorruptedInputException("XZ Index is corrupt");
            }
        }

        // The value is taken before the four CRC bytes pass through the CheckedInputStream, so it
        // covers only the indicator, count, records and padding.
        final long value = crc32.getValue();

        for (int i = 0; i < 4; ++i) {
            if (((value >>> (i * 8)) & 0xFF) != in.readUnsignedByte()) {
                throw new CorruptedInputException("XZ Index is corrupt");
            }
        }
    }


    /**
     * Counts 7-bit groups, at least one, so 0 and 127 give 1 and 128 gives 2.
     */
    private static int vintSize(final long v) {
        long value = v;
        int count = 0;
        do {
            ++count;
            value >>= 7;
        } while (value != 0);
        return count;
    }
}
