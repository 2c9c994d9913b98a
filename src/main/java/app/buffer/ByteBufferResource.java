package app.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import rewind.Rewinder;

public final class ByteBufferResource implements Rewinder {
    public final ByteBuffer buffer;

    public ByteBufferResource(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public Object rewind() {
        ByteBuffer result = buffer;
        ((Buffer) result).position(0);
        return result;
    }

    @Override
    public void release() {}

    public static final class Factory implements Rewinder.Factory {

        @Override
        public Class<ByteBuffer> dataClass() {
            return ByteBuffer.class;
        }

        @Override
        public Rewinder create(Object data) {
            ByteBuffer bb = (ByteBuffer) data;
            return new ByteBufferResource(bb);
        }
    }
}
