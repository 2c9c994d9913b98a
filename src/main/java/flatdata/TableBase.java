package flatdata;

import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * A FlatBuffers table as the stored-settings readers use it: the buffer and the table's position
 * are readable fields, and the offset helpers are public.
 */
public abstract class TableBase extends Table {

    /** How many bytes one vtable entry takes. */
    public final int entrySize;
    public ByteBuffer buffer;
    public int position;

    protected TableBase(int entrySize) {
        this.entrySize = entrySize;
    }

    /** Points this table at the table that starts at {@code position} in {@code data}. */
    public final void reset(int position, ByteBuffer data) {
        __reset(position, data);
        this.buffer = data;
        this.position = position;
    }

    /** The offset of the field at the given vtable offset, relative to the table, or 0 if absent. */
    public final int fieldOffset(int vtableOffset) {
        return __offset(vtableOffset);
    }

    /** Same as {@link #fieldOffset(int)}. */
    public final int offset(int vtableOffset) {
        return __offset(vtableOffset);
    }

    /** Follows the offset stored at the given absolute position. */
    public final int indirect(int offset) {
        return __indirect(offset);
    }

    /** Reads the string whose offset is stored at the given absolute position. */
    public final String readString(int offset) {
        return __string(offset);
    }
}
