package schema;

import java.nio.ByteBuffer;

import tables.Table;

/**
 * A table of the stored installation info. The type tells the readers apart; it does not change
 * how fields are read.
 */
public final class TypedTable extends Table {

    public final int type;

    public TypedTable(int type) {
        this.type = type;
    }

    /**
     * The table's flag: an EPG settings table (type 2) keeps it at vtable offset 10 (load
     * categories as genres), the other tables at offset 6 (load logo). A missing field reads false.
     */
    public boolean readFlag() {
        int offset = __offset(type == 2 ? 10 : 6);
        return offset != 0 && bb.get(offset + bb_pos) != 0;
    }

        /** Points this table at the table that starts at position in buffer. */
    public void __init(int position, ByteBuffer buffer) {
        __reset(position, buffer);
    }
}
