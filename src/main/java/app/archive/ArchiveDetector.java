package app.archive;

import android.text.TextUtils;

import app.functions.ResultMapper;

import by.rennelor.archive.AutodetectException;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;




import java.io.File;

import org.apache.commons.compress.compressors.CompressorInputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipParameters;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.compressors.lzma.LZMACompressorInputStream;
import org.apache.commons.compress.compressors.xz.XZCompressorInputStream;
import org.slf4j.helpers.LimitEntriesLogger;



public final class ArchiveDetector {

    /**
     * Maps a compressor class to the function that turns a compressed file name into the
     * uncompressed one; only these four classes have a mapping.
     */
    public static final ImmutableMap compressorFactories = ImmutableMap.of(
                    BZip2CompressorInputStream.class, new ResultMapper(4),
                    GzipCompressorInputStream.class, new ResultMapper(5),
                    XZCompressorInputStream.class, new ResultMapper(6),
                    LZMACompressorInputStream.class, new ResultMapper(7)
    );
    
    /**
     * Automatically detect file decompressor, if needed and open entry.
     *
     * @param file       compressed file.
     * @param compressor for compressed file.
     * @param logger     everything is being logged.
     * @return pipeline, that emits opened entry as a stream.
     * @throws AutodetectException if failed to detect uncompressed file name.
     */
    public static Observable openEntry(
            File file, CompressorInputStream compressor, LimitEntriesLogger logger) throws AutodetectException {
        // Fails with AutodetectException before anything is opened.
        final String uncompressedFileName = getUncompressedFileName(file, compressor, logger);
        // The entry reopens the file with a new compressor stream when subscribed and releases it
        // through ArchiveCloser kind 2 once its reader has taken it.
        FileOpener fileOpener = new FileOpener(1, file, logger);
        ResultMapper resultMapper = new ResultMapper(2);
        ArchiveCloser archiveCloser = new ArchiveCloser(2, file, logger);
        // A compressed file yields exactly one entry.
        return Observable.just(new ArchiveFileEntry(
                uncompressedFileName,
                Single.using(fileOpener, resultMapper, archiveCloser, false),
                -1L,
                0L
        ));
    }

    /**
     * Tries to extract uncompressed file name based on compressed file name or compressor. First,
     * if compressor is {@link GzipCompressorInputStream}, it tries to take uncompressed file
     * name from its gzip header. If name is blank, it continues
     * with <code>getter.apply(file.getName())</code> logic, where
     * compressed file name is transformed to uncompressed file name.
     * If transformation fails , then exception is thrown.
     *
     * @param file       compressed file.
     * @param compressor compressor stream.
     * @param logger     everything is being logged.
     * @return uncompressed file name.
     */
    private static String getUncompressedFileName(File file, CompressorInputStream compressor, LimitEntriesLogger logger)
            throws AutodetectException {
        String xSuffix = null;

        final String fileName = file.getName();
        // A name stored in the gzip header wins over anything derived from the file name.
        if (compressor instanceof GzipCompressorInputStream) {
            final GzipParameters meta = ((GzipCompressorInputStream) compressor).getMetaData();
            if (meta != null) {
                xSuffix = meta.getFilename();
                // check if null or empty
                if (!Strings.isNullOrEmpty(xSuffix)) {
                    return xSuffix;
                }
            }
        }

        // An empty file name, or a compressor with no mapping, falls through to the exception.
        if (!TextUtils.isEmpty(fileName)) {
            final ResultMapper getter = (ResultMapper) compressorFactories.get(compressor.getClass());
            if (getter != null) {
                try {
                    return (String) getter.apply(fileName);
                } catch (Exception e) {
                    // Mapping failures are logged and swallowed, so the AutodetectException below
                    // is what the caller sees.
                    logger.force().warn("Error while extracting uncompressed file name for [{}]. Ignore.\n", fileName, e);
                }
            }
        }

        throw new AutodetectException();
    }
}
