package app.files;

import java.io.IOException;
import java.io.InputStream;

/**
 * A provider of {@link InputStream}s for some {@code T}
 */
public interface StreamOpener<T> {
    /**
     * The descriptor type is fixed by T. Failures surface as IOException.
     */
    InputStream open(T streamDescriptor) throws IOException;
}
