/*
 * Closes a BufferedInputStream quietly, ignoring close errors, and logs the file name.
 * FilesOpener.openText passes it to Single.using to dispose of the stream.
 */
package app.files;

import java.io.BufferedInputStream;


import io.reactivex.rxjava3.functions.Consumer;

import org.apache.commons.io.IOUtils;

public final class StreamCloser implements Consumer {

    public final String name;

    public StreamCloser(String name) {
        this.name = name;
    }

    @Override
    public void accept(Object input) {
        BufferedInputStream bufferedInputStream = (BufferedInputStream) input;
        FilesOpener.LOG.debug("Closing input stream for: {}", name);
        IOUtils.closeQuietly(bufferedInputStream);
    }
}
