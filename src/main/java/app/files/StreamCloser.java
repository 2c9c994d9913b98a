package app.files;

import java.io.BufferedInputStream;

public final class StreamCloser implements qh.g_2 {

    public final String name;

    public StreamCloser(String name) {
        this.name = name;
    }

    /**
     * Cleanup step for streams opened by openText. It logs the file name, then closes the stream.
     */
    @Override
    public void accept(Object input) {
        BufferedInputStream bufferedInputStream = (BufferedInputStream) input;
        FilesOpener.LOG.debug("Closing input stream for: {}", name);
        yk.g_2.a(bufferedInputStream);
    }
}
