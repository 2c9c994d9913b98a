package app.files;

import java.io.InputStream;

import mh.c0_2;

/**
 * Name, stream source, size and modification time of one openable stream.
 */
public abstract class StreamDescriptor {

    public abstract String name();

    public abstract c0_2<InputStream> stream();

    public abstract long size();

    public abstract long lastModified();

}
