/*
 * Lets a ByteBuffer be read again from its start by Glide: the nested Factory wraps each incoming
 * data object in a rewinder, and every rewindAndGet call moves that same buffer back to position 0
 * before returning it.
 */
package app.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import com.bumptech.glide.load.data.DataRewinder;

public final class ByteBufferResource implements DataRewinder {
    public final ByteBuffer buffer;

    public ByteBufferResource(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public Object rewindAndGet() {
        ByteBuffer result = buffer;
        ((Buffer) result).position(0);
        return result;
    }

    @Override
    public void cleanup() {}

    public static final class Factory implements DataRewinder.Factory {

        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @Override
        public DataRewinder build(Object data) {
            // Throws ClassCastException for any object that is not a ByteBuffer; getDataClass is
            // what limits the data this factory receives.
            ByteBuffer bb = (ByteBuffer) data;
            return new ByteBufferResource(bb);
        }
    }
}
