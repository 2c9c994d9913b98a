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

    /** Points this table at the table that starts at position in buffer. */
    public void __init(int position, ByteBuffer buffer) {
        __reset(position, buffer);
    }
}
