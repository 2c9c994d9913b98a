package sinks;

import app.archive.ArchiveWriter;

import io.reactivex.rxjava3.functions.Supplier;

import java.io.File;

/**
 * Kind 2 opens a zip packer over the target file (created or truncated); the caller owns it and
 * closes it.
 */
public final class FileSink implements Supplier<Object> {

    public final File target;
    public final int kind;

    public FileSink(File target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public Object get() throws Exception {
        return new ArchiveWriter.Packer(target);
    }
}
