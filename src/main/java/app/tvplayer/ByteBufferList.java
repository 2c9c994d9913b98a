/*
 * Packs several small data holders into one class, with kind deciding what buffer and size mean.
 * The holders are a growable long list for kind 5, a bitmask-keyed int table for kind 9, a scratch
 * buffer for variable-length integers, a byte buffer, a traced wrapper around another closeable,
 * and parsed HEVC codec data. Most methods cast buffer to their own type, so each works only on an
 * instance built for the matching kind.
 */
package app.tvplayer;

import com.google.common.base.Preconditions;

import com.google.android.exoplayer2.ParserException;

import com.google.android.exoplayer2.extractor.ExtractorInput;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import perf.TraceSession;

import com.google.android.exoplayer2.util.NalUnitUtil;
import com.google.android.exoplayer2.util.ParsableByteArray;

import app.tracing.TraceProvider;

public final class ByteBufferList implements SessionCloseable {

    /**
     * Walks the parameter-set arrays twice: first to total the output size, then, after rewinding,
     * to copy each unit behind a 4-byte start code. For one array with units of 24 and 7 bytes,
     * csdSize is 28 + 11 = 39.
     */
    public static ByteBufferList parseHevcConfig(ParsableByteArray config) throws ParserException {
        try {
            // Skip to the NAL unit length size field.
            config.skipBytes(21);
            // Only the low two bits count, so the stored length size is 1 to 4 bytes.
            int lengthSizeMinusOne = config.readUnsignedByte() & 0x03;

            // Calculate the combined size of all VPS/SPS/PPS bitstreams.
            int numberOfArrays = config.readUnsignedByte();
            int csdSize = 0;
            // Lets the second pass rewind and reread the same array headers.
            int csdBufferHeadPosition = config.getPosition();
            for (int i = 0; i < numberOfArrays; i++) {
                config.skipBytes(1); // completeness (1), nal_unit_type (1)
                int numberOfNalUnits = config.readUnsignedShort();
                for (int j = 0; j < numberOfNalUnits; j++) {
                    int nalUnitLength = config.readUnsignedShort();
                    csdSize += 4 + nalUnitLength; // Start code + nal unit.
                    config.skipBytes(nalUnitLength);
                }
            }

            // Concatenate the codec-specific data into a single buffer.
            config.setPosition(csdBufferHeadPosition);
            byte[] csdBuffer = new byte[csdSize];
            int csdBufferPosition = 0;
            for (int i = 0; i < numberOfArrays; i++) {
                config.skipBytes(1); // completeness (1), nal_unit_type (1)
                int numberOfNalUnits = config.readUnsignedShort();
                for (int j = 0; j < numberOfNalUnits; j++) {
                    int nalUnitLength = config.readUnsignedShort();
                    // These 4 bytes from NalUnitUtil.NAL_START_CODE match the 4 bytes per unit counted in the first
                    // pass.
                    System.arraycopy(NalUnitUtil.NAL_START_CODE, 0, csdBuffer, csdBufferPosition, 4);
                    csdBufferPosition += 4;
                    System.arraycopy(
                        config.getData(), config.getPosition(), csdBuffer, csdBufferPosition, nalUnitLength);
                    csdBufferPosition += nalUnitLength;
                    config.skipBytes(nalUnitLength);
                }
            }

            // With no parameter sets the result holds null rather than an empty array.
            List<byte[]> initializationData = csdSize == 0 ? null : Collections.singletonList(csdBuffer);

            return new ByteBufferList(initializationData, lengthSizeMinusOne + 1, 6);

        } catch (ArrayIndexOutOfBoundsException e) {
            // Reading past the end of a truncated record throws ArrayIndexOutOfBoundsException,
            // which is reported here as a malformed container.
            throw ParserException.createForMalformedContainer("Error parsing HEVC config", e);
        }
    }

    public int kind;
    public int size;
    public Object buffer;

    /**
     * Kind 5 starts with 32 longs and kind 9 with 10 int slots. Any other kind gets a ParsableByteArray(8)
     * scratch buffer, which readVarint relies on.
     */
    public ByteBufferList(int kind) {
        this.kind = kind;

        switch (kind) {
            case 5:
                buffer = new long[32];
                break;
            case 9:
                buffer = new int[10];
                break;
            default:
                buffer = new ParsableByteArray(8);
                break;
        }
    }

    // Traced wrapper: size holds the trace id, buffer the wrapped target.
    public ByteBufferList(int traceId, Object target, int kind) {
        this.kind = kind;
        this.size = traceId;
        this.buffer = target;
    }

    public ByteBufferList(Object data, int length, int kind) {
        this.kind = kind;
        this.buffer = data;
        this.size = length;
    }

    /**
     * Kind 5 gets a long array of that capacity with size 0. Other kinds get a byte array of
     * exactly that capacity, or a null buffer when the capacity is 0.
     */
    public ByteBufferList(int initialCapacity, int kind) {
        this.kind = kind;

        switch (kind) {
            case 5:
                this.buffer = new long[initialCapacity];
                break;
            default:
                this.size = 0;
                this.buffer = null;

                if (initialCapacity > 0) {
                    ensureCapacity(initialCapacity);
                }
                break;
        }
    }

    public ByteBufferList(String[] results) {
        kind = 1;
        this.size = 0;
        this.buffer = results;
    }

    public int nextIndex() {
        return size++;
    }

    public long get(int location) {
        if (location < 0 || location >= size) {
            throw new IndexOutOfBoundsException("Invalid index " + location + ", size is " + size);
        } else {
            return ((long[]) this.buffer)[location];
        }
    }

    public void add(long elem) {
        // When the array is full it doubles, so a capacity of 32 grows to 64 on the 33rd add.
        if (size == ((long[]) buffer).length) {
            buffer = Arrays.copyOf((long[]) buffer, size * 2);
        }
        ((long[]) buffer)[size++] = elem;
    }

    public int getSelector() {
        // Bit 7 of size is set once set(7, ...) stores a value; until then the fallback
        // Short.MAX_VALUE * 2 + 1 = 65535 is returned.
        return ((size & 0x80)) != 0 ? ((int[]) buffer)[7] : Short.MAX_VALUE * 2 + 1;
    }

    /**
     * Leading zero bits of the first byte give the count of extra bytes. For 0x41, one zero bit
     * means one extra byte; clearing marker 0x40 leaves 0x01, and a next byte 0x23 yields 0x0123 =
     * 291 while size grows by 2. A zero first byte returns Long.MIN_VALUE and leaves size
     * unchanged.
     */
    public long readVarint(ExtractorInput extractorInput) throws IOException {
        extractorInput.readFully(((ParsableByteArray) this.buffer).getData(), 0, 1, false);
        int firstByte = ((ParsableByteArray) buffer).getData()[0] & 0xFF;

        if (firstByte == 0) {
            return Long.MIN_VALUE;
        } else {
            int length = 0;
            int mask = 0x80;
            // A nonzero first byte ends this loop with length at most 7, so the extra bytes fit
            // indices 1 to 7 of the 8-byte scratch array.
            for (; (firstByte & mask) == 0; mask >>= 1) {
                ++length;
            }
            firstByte &= ~mask;
            extractorInput.readFully(((ParsableByteArray) buffer).getData(), 1, length, false);
            long varint = firstByte;
            for (int i = 0; i < length; ++i) {
                varint <<= 8;
                varint += (((ParsableByteArray) buffer).getData()[i + 1] & 0xFF);
            }
            size += (length + 1);
            return varint;
        }
    }

    public void ensureCapacity(int minCapacity) {
        Preconditions.checkArgument(minCapacity >= 0, "Negative capacity: %d", minCapacity);
        byte[] data = (byte[]) buffer;
        if (data == null) {
            buffer = new byte[minCapacity];
        } else if (data.length < minCapacity) {
            int size = Math.max(minCapacity, data.length * 2);

            size = Math.max(16, size);

            byte[] newData = new byte[size];

            this.size = 0;
            buffer = newData;
        }
    }

    public void set(int key, int value) {
        if (key >= 0 && key < ((int[]) buffer).length) {
            // Records the key in the size bitmask; keys outside the array are ignored without
            // error.
            size |= 1 << key;
            ((int[]) buffer)[key] = value;
        }
    }

    /**
     * After set(0, ..) and set(7, ..) size is 0x81, so count returns 2 for any kind other than 5.
     */
    public int count() {
        switch (kind) {
            case 5:
                return size;
            default:
                return Integer.bitCount(size);
        }
    }

    @Override
    public void close() {
        // The trace session for the id in size stays open while the wrapped target closes, and
        // try-with-resources ends it even if that close throws.
        try (TraceSession p = TraceProvider.INSTANCE.traceFor(size)) {
            ((SessionCloseable) buffer).close();
        }
    }

    public String toString() {
        switch (kind) {
            case 8:
                return "ExistenceFilter{count=" + size + ", unchangedNames=" + buffer + "}";
            default:
                return super.toString();
        }
    }
}
