/*
 * Reads fields of a flat binary table record whose field layout depends on variant. Each read goes
 * through fieldOffset, and an offset of 0 is treated as an absent field. In that case a default is
 * returned instead of reading the buffer.
 */
package app.model;

import flatdata.TableBase;

import java.nio.ByteBuffer;

public final class ChannelRecord extends TableBase {

    public final int variant;

    public ChannelRecord(int variant) {
        super(2);
        this.variant = variant;
    }

    // Every variant resets the table in the same way.
    public final void writeTo(int value, ByteBuffer data) {
        switch (variant) {
            case 0: reset(value, data); break;
            case 1: reset(value, data); break;
            case 2: reset(value, data); break;
            case 3: reset(value, data); break;
            case 4: reset(value, data); break;
            case 5: reset(value, data); break;
            case 6: reset(value, data); break;
            case 7: reset(value, data); break;
            case 8: reset(value, data); break;
            case 9: reset(value, data); break;
            case 10: reset(value, data); break;
            case 11: reset(value, data); break;
            case 12: reset(value, data); break;
            case 13: reset(value, data); break;
            case 14: reset(value, data); break;
            default: reset(value, data); break;
        }
    }

    public final boolean isEnabled() {
        switch (variant) {
            case 2: {
                // Variant 2 keeps the flag at field slot 10 and every other variant uses slot 6. A
                // present nonzero byte reads as true, and an absent field reads as false.
                int offset = fieldOffset(10);
                return offset != 0 && ((ByteBuffer) buffer).get(offset + position) != 0;
            }
            default: {
                int offset = fieldOffset(6);
                return offset != 0 && ((ByteBuffer) buffer).get(offset + position) != 0;
            }
        }
    }

    public final int getPriority() {
        switch (variant) {
            case 6: {
                int offset = fieldOffset(4);
                // Variant 6 defaults to 2 when the field is absent; all other variants default to
                // 0.
                return offset != 0 ? ((ByteBuffer) buffer).getInt(offset + position) : 2;
            }
            default: {
                int offset = fieldOffset(4);
                return offset != 0 ? ((ByteBuffer) buffer).getInt(offset + position) : 0;
            }
        }
    }
}
