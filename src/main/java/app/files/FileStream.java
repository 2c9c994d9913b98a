/*
 * Immutable holder for one file's name, size, modification time and the Single that opens its
 * stream, with value-based equals, hashCode and toString. A null name or stream is rejected when
 * the object is built.
 */
package app.files;

import java.io.InputStream;

import io.reactivex.rxjava3.core.Single;

/**
 * Describes one file whose stream is opened through a Single rather than held open. Equality accepts
 * any StreamDescriptor with matching values.
 */
public final class FileStream extends StreamDescriptor {

    public final String name;
    public final Single<InputStream> stream;
    public final long size;
    public final long lastModified;

    public FileStream(String name, Single<InputStream> stream, long size, long lastModified) {
        // These null checks let equals, hashCode and toString dereference name and stream without
        // checking them again.
        if (name == null) {
            throw new NullPointerException("Null name");
        }
        this.name = name;
        if (stream == null) {
            throw new NullPointerException("Null stream");
        }
        this.stream = stream;
        this.size = size;
        this.lastModified = lastModified;
    }

    @Override
    public final long getLastModified() {
        return lastModified;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final long getSize() {
        return size;
    }

    @Override
    public final Single<InputStream> getStream() {
        return stream;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof StreamDescriptor) {
            StreamDescriptor that = (StreamDescriptor) o;
            // Streams are compared with the Single's own equals, so two descriptors built with
            // separate Single objects for the same file are not equal.
            return name.equals(that.getName())
                    && stream.equals(that.getStream())
                    && size == that.getSize()
                    && lastModified == that.getLastModified();
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each field in turn is multiplied by 1000003 and then XORed into the hash. The long
        // fields are first folded to int by XORing their high and low 32 bits.
        int h = 1;
        h *= 1000003;
        h ^= name.hashCode();
        h *= 1000003;
        h ^= stream.hashCode();
        h *= 1000003;
        h ^= (int) (size ^ size >>> 32);
        h *= 1000003;
        h ^= (int) (lastModified ^ lastModified >>> 32);
        return h;
    }

    @Override
    public final String toString() {
        return "FileStream{name=" + name + ", stream=" + stream + ", size=" + size
                + ", lastModified=" + lastModified + "}";
    }
}
