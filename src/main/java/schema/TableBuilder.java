package schema;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * Builds the stored settings tables. A field that refers to a string, vector or table is always
 * written, as the schema's add methods do.
 */
public final class TableBuilder extends FlatBufferBuilder {

    /** Puts the offset of a string, vector or table into field slot of the table being built. */
    public void addOffset(int slot, int offset) {
        addOffset(slot, offset, 0);
    }
}
