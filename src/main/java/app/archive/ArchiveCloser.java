package app.archive;

import archivestreams.ArchiveStream;

import callbacks.ThrowingConsumer;

import compressors.CompressorStream;

import ioutil.Closer;

import java.io.File;

import lifecycle.LifecycleBinder;

import org.slf4j.helpers.LimitEntriesLogger;

/**
 * Release step paired with the openers: kind 0 closes the a_2 object, kind 1 an ArchiveStream, any
 * other kind a CompressorStream. The kind must match what the opener produced, or the cast fails.
 */
public final class ArchiveCloser implements ThrowingConsumer {
    public final int kind;

    public final LimitEntriesLogger logger;
    public final File file;

    public ArchiveCloser(int kind,File file, LimitEntriesLogger logger) {
        this.kind=kind;
        this.logger = logger;
        this.file = file;
    }
    @Override
    public void accept(Object zipFile) {
        switch(kind) {
            case 0:
                logger.force().debug("Closing zip file: {}", file);
                int zipConstant = org.apache.commons.compress.archivers.zip.a_2.v;
                LifecycleBinder.close((org.apache.commons.compress.archivers.zip.a_2) zipFile);
                break;
            case 1:
                final ArchiveStream archiveStream = (ArchiveStream) zipFile;
                logger.force().trace("Closing {} ({})",
                        archiveStream.getClass().getSimpleName(),
                        file
                );

                Closer.closeQuietly(archiveStream);
                break;
            default:
                final CompressorStream inputStream = (CompressorStream) zipFile;
                logger.force().trace("Closing {} ({})",
                        inputStream.getClass().getSimpleName(),
                        file
                );

                Closer.closeQuietly(inputStream);
                break;

        }
    }
}
