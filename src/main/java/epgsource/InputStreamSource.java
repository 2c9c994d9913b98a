package epgsource;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * A guide stream that may be missing: an unavailable source has no stream and is not parsed.
 * Closing it closes the stream (SwitchFunction kind 14 closes it when the parse ends).
 */
public final class InputStreamSource extends FilterInputStream {

    public final boolean available;
    public final InputStream stream;

    public InputStreamSource(InputStream stream) {
        super(stream);
        this.available = stream != null;
        this.stream = stream;
    }
}
