package epgsource;

import java.io.InputStream;

/**
 * A guide stream that may be missing: an unavailable source has no stream and is not parsed.
 */
public final class InputStreamSource {

    public final boolean available;
    public final InputStream stream;

    public InputStreamSource(InputStream stream) {
        this.available = stream != null;
        this.stream = stream;
    }
}
