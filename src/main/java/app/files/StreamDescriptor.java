/*
 * Abstract view of one named file: its size, modification time, and a Single that opens it.
 */
package app.files;

import java.io.InputStream;

import io.reactivex.rxjava3.core.Single;

public abstract class StreamDescriptor {

    public abstract String getName();

    public abstract Single<InputStream> getStream();

    public abstract long getSize();

    public abstract long getLastModified();

}
