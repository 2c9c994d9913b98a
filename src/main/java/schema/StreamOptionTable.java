package schema;

import java.nio.ByteBuffer;

import tables.Table;

/**
 * An optional table of a channel's stored internal data: catch-up (type 0) or DRM (type 1). The
 * type tells the readers apart; it does not change how fields are read.
 */
public final class StreamOptionTable extends Table {

    public final int type;

    public StreamOptionTable(int type) {
        this.type = type;
    }

    /** Points this table at the table that starts at position in buffer. */
    public StreamOptionTable assign(int position, ByteBuffer buffer) {
        __reset(position, buffer);
        return this;
    }
}
