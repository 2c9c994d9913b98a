/*
 * Releases a resource opened by an Rx using-operator once its pipeline ends, logging first and
 * then closing it quietly so that a failing close never reaches the subscriber. The cast depends
 * only on kind, so each using-call pairs its opener with a closer of the matching kind.
 */
package app.archive;

import io.reactivex.rxjava3.functions.Consumer;




import java.io.File;

import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.compressors.CompressorInputStream;
import org.apache.commons.io.IOUtils;

import org.slf4j.helpers.LimitEntriesLogger;

/**
 * Release step paired with the openers: kind 0 closes the ZipFile, kind 1 an ArchiveInputStream, any
 * other kind a CompressorInputStream. The kind must match what the opener produced, or the cast fails.
 */
public final class ArchiveCloser implements Consumer {
    /**
     * Chooses both the cast and the log level: debug for the zip file, trace for the two stream
     * kinds.
     */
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
                // closeQuietly swallows the IOException from close, so a disposed pipeline never
                // fails here.
                ZipFile.closeQuietly((ZipFile) zipFile);
                break;
            case 1:
                final ArchiveInputStream archiveStream = (ArchiveInputStream) zipFile;
                logger.force().trace("Closing {} ({})",
                        archiveStream.getClass().getSimpleName(),
                        file
                );

                // The archive stream wraps the file stream opened for it, so closing it releases
                // the file handle too.
                IOUtils.closeQuietly(archiveStream);
                break;
            default:
                final CompressorInputStream inputStream = (CompressorInputStream) zipFile;
                logger.force().trace("Closing {} ({})",
                        inputStream.getClass().getSimpleName(),
                        file
                );

                IOUtils.closeQuietly(inputStream);
                break;

        }
    }
}
