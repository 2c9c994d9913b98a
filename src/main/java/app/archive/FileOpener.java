/*
 * Opens a new stream over the file on each get, for use as an Rx resource supplier. Kind 0 gives
 * an archive input stream and any other kind a compressor stream, both auto-detected from the
 * content. If detection fails, the raw file stream is closed before the exception is rethrown,
 * because the caller receives no handle to close. If it succeeds, the returned stream wraps the
 * file stream, and ArchiveCloser of the matching kind releases it.
 */
package app.archive;

import org.apache.commons.compress.archivers.ArchiveStreamFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import io.reactivex.rxjava3.functions.Supplier;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.StreamingNotSupportedException;
import org.apache.commons.compress.compressors.CompressorException;
import org.slf4j.helpers.LimitEntriesLogger;

import org.apache.commons.compress.compressors.CompressorStreamFactory;

public final class FileOpener implements Supplier< Object> {
    public final int kind;

    public final File file;
    public final LimitEntriesLogger logger;

    public FileOpener(int kind,File file, LimitEntriesLogger logger) {
        this.kind=kind;
        this.file = file;
        this.logger = logger;
    }
    @Override public  Object get() throws IOException, NoSuchAlgorithmException, ArchiveException, CompressorException {
        switch(kind) {

        case 0 :
            try {
                // FileUtils.openInputStream throws an IOException when the file is missing, is a
                // directory or cannot be read.
                final FileInputStream fileStream = FileUtils.openInputStream(file);
                try {
                    // The buffered wrapper supplies the mark/reset that the factory needs to sniff
                    // the signature and rewind.
                    final var archiveStream = new ArchiveStreamFactory().createArchiveInputStream(
                            new BufferedInputStream(fileStream)
                    );

                    logger.force().trace("{} opened {}",
                            file,
                            archiveStream.getClass().getSimpleName()
                    );

                    return archiveStream;
                } catch (StreamingNotSupportedException e) {
                    logger.force().error("Failed to create input stream for [{}] from archive\n", file, e);
                    IOUtils.closeQuietly(fileStream);
                    // The format is recognized but cannot be streamed; this is rethrown unchecked
                    // with the format name.
                    throw new RuntimeException("Unsupported archive type: " + e.getFormat(), e);

                } catch (ArchiveException e) {
                    logger.force().error("Error while building archiver for file: {}\n", file, e);
                    IOUtils.closeQuietly(fileStream);
                    // ArchiveException is not an IOException, so it skips the outer catch and
                    // reaches the caller after its single log entry.
                    throw e;
                }
            } catch (IOException e) {
                // Only failures to open the file reach this catch; they are logged and rethrown
                // unchanged.
                logger.force().error("Error while opening file: {}\n", file, e);
                throw e;
            }


            // Case 0 always returns or throws, so it never falls through into this branch.
            default :
            try {
                final FileInputStream inputStream = FileUtils.openInputStream(file);
                try {
                    final var compressStream = CompressorStreamFactory.getSingleton().createCompressorInputStream(
                            new BufferedInputStream(inputStream)
                    );

                    logger.force().trace("{} opened {}",
                            compressStream.getClass().getSimpleName(),
                            file
                    );

                    return compressStream;
                } catch (CompressorException e) {
                    logger.force().error("Error while building compressor for {}\n", file, e);
                    // The stream is closed before the rethrow, as in kind 0, so a failed detection
                    // leaves no open file.
                    IOUtils.closeQuietly(inputStream);
                    throw e;
                }
            } catch (IOException e) {
                logger.force().error("Error while opening {}\n", file, e);
                throw e;
            }
        }
    }
}
