package app.tvinput;

import java.io.Closeable;

import io.reactivex.rxjava3.functions.Consumer;

import org.apache.commons.io.IOUtils;

/**
 * Releases the resource of a using-stream when the stream ends. Kind 1 closes a cursor (any
 * Closeable), quietly.
 */
public final class ResourceReleaser implements Consumer {

    public final int kind;

    public ResourceReleaser(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object resource) {
        IOUtils.closeQuietly((Closeable) resource);
    }
}
