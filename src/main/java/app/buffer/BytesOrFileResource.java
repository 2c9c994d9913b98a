/*
 * Wraps either an in-memory byte array or a file as one Glide resource, and uses the kind field to
 * pick how the class and the size are reported. Both constructors reject null, and recycle frees
 * nothing.
 */
package app.buffer;

import com.bumptech.glide.load.engine.Resource;

import checks.Assertions;

import java.io.File;

public final class BytesOrFileResource implements Resource {

    // 0: payload is a byte array, 1: payload is a file
    public final int kind;
    /**
     * Holds a byte[] when kind is 0 and a File when kind is 1, so every cast below depends on
     * kind.
     */
    public final Object payload;

    public BytesOrFileResource(byte[] bytes) {
        this.kind = 0;
        // Kind is assigned before the null check, but a null argument still stops construction, so
        // no instance holds a null payload.
        Assertions.checkNotNull(bytes);
        this.payload = bytes;
    }

    public BytesOrFileResource(File file) {
        this.kind = 1;
        Assertions.checkNotNull(file);
        this.payload = file;
    }

    @Override
    public void recycle() {
    }

    @Override
    public Class getResourceClass() {
        switch (kind) {
            case 0:
                return byte[].class;
            default:
                // Reports the payload's runtime class, which is File or a subclass of it.
                return payload.getClass();
        }
    }

    @Override
    public Object get() {
        int k = this.kind;
        Object result = payload;
        // The byte[] cast does not change the reference, so both kinds return the payload
        // unchanged.
        switch (k) {
            case 0:
                result = (byte[]) result;
                break;
        }
        return result;
    }

    @Override
    public int getSize() {
        switch (kind) {
            case 0:
                return ((byte[]) payload).length;
            default:
                // A file counts as size 1 whatever its length, so only byte arrays report their
                // real byte count.
                return 1;
        }
    }
}
