package tables;

import java.nio.ByteBuffer;

/**
 * A FlatBuffers table whose position, buffer and offset helpers are public, for the readers of
 * stored settings that look up fields by vtable offset themselves.
 */
public abstract class Table extends com.google.flatbuffers.Table {

    /** The buffer the table is in (the library's field of the same name stays in step). */
    public ByteBuffer bb;
    /** Where the table starts in bb. */
    public int bb_pos;

    @Override
    public void __reset(int position, ByteBuffer buffer) {
        super.__reset(position, buffer);
        this.bb = buffer;
        this.bb_pos = position;
    }

    @Override
    public int __offset(int vtableOffset) {
        return super.__offset(vtableOffset);
    }

    @Override
    public int __indirect(int offset) {
        return super.__indirect(offset);
    }

    @Override
    public String __string(int offset) {
        return super.__string(offset);
    }

    @Override
    public int __vector(int offset) {
        return super.__vector(offset);
    }

    @Override
    public int __vector_len(int offset) {
        return super.__vector_len(offset);
    }
}
