package app.files;

import java.io.InputStream;

import io.reactivex.rxjava3.core.Single;

/**
 * Name, stream source, size and modification time of one openable stream.
 */
public abstract class StreamDescriptor {

    public abstract String name();

    public abstract Single<InputStream> stream();

    public abstract long size();

    public abstract long lastModified();

}
