/*
 * Turns a local file into an Observable of file streams and decides whether to read it as text or
 * as an archive. openFile tries four steps in order. It sniffs the content when asked, checking
 * first for XML and then for an archive signature. Next it checks the file extension, then the
 * optional caller-supplied detector. Last it opens the file as an archive and, if archive
 * detection fails, falls back to text through FileMapper. openText emits one FileStream whose
 * stream is opened lazily, and openArchive runs the file through ArchiveStreamsFunction with the
 * password.
 */
package app.files;

import archives.ArchiveStreamsFunction;


import app.archive.ArchiveDetectingStream;
import app.archive.ArchiveDetector;

import io.reactivex.rxjava3.functions.Function;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import app.functions.ResultMapper;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.commons.compress.compressors.bzip2.BZip2Utils;
import org.apache.commons.compress.compressors.gzip.GzipUtils;
import org.apache.commons.compress.compressors.lzma.LZMAUtils;
import org.apache.commons.compress.compressors.xz.XZUtils;
import org.apache.commons.io.FilenameUtils;

import xml.XmlSniffer;



public final class FilesOpener {

    public static final Logger LOG = LoggerFactory.getLogger("FilesOpener");
    /**
     * Lower-case extensions that openFile opens as text without trying archive detection.
     */
    public static final ImmutableSet<String> TEXT_EXTENSIONS = ImmutableSet.of("xml", "txt", "m3u", "m3u8", "log");

    /**
     * A directory or a missing file is reported as an error inside the returned Observable rather
     * than thrown. For example, "notes.txt" with sniffing off is opened as text by its extension.
     */
    public static Observable openFile(File input, boolean checkWithSniffing, String password, /* @Nullable */ Function customDetector) {
        if (input.isDirectory()) {
            return Observable.error(new IOException("Unable to extract file streams from the directory: " + input));
        }
        if (!input.exists()) {
            return Observable.error(new FileNotFoundException("File not found: " + input));
        }
        Observable result = null;
        if (checkWithSniffing) {
            // Try-with-resources closes the sniffer's stream before the result is used, and
            // openText opens the file again later. A sniffing IOException is only logged, so
            // detection falls through to the next check.
            try (XmlSniffer checker = new XmlSniffer(org.apache.commons.io.FileUtils.openInputStream(input))) {
                if (checker.isXml) {
                    LOG.debug("Autodetect (sniff): File {} is xml", input);
                    result = openText(input);
                }
            } catch (IOException e) {
                LOG.warn("Error while sniffing for xml in EPG file: {}. Ignore\n", input, e);
                result = null;
            }
            if (result == null) {
                // This separate 512-byte buffered stream is used only for signature detection and
                // is closed afterwards. openArchive reads the file from the beginning on its own.
                try (BufferedInputStream input2 = new BufferedInputStream(org.apache.commons.io.FileUtils.openInputStream(input), 512)) {
                    String compressorDescr = ArchiveDetectingStream.detect(input2);
                    if (!Strings.isNullOrEmpty(compressorDescr)) {
                        LOG.debug("Autodetect (sniff): File {} is an archive ({})", input, compressorDescr);
                        result = openArchive(input, password);
                    }
                } catch (IOException e) {
                    LOG.warn("Error while sniffing for archive in EPG file: {}. Ignore\n", input, e);
                    result = null;
                }
            }
            // If sniffing decided nothing, result is still null here and the extension check below
            // runs as if sniffing had been off.
            if (result != null) {
                return result;
            }
        }
        String originalName = input.getName();
        String ext = FilenameUtils.getExtension(originalName);
        // This makes the extension match case-insensitive, so "LOG" becomes "log". A name without
        // a dot gives an empty extension, which matches nothing.
        ext = ext.toLowerCase();
        boolean needsTextDetected = TEXT_EXTENSIONS.contains(ext);
        if (needsTextDetected) {
            LOG.debug("Autodetect (ext): File is text: {}", originalName);
            result = openText(input);
        } else {
            // The compressor helpers test the whole file name, so "guide.xml.gz" has the extension
            // "gz", is not treated as text, and is taken as an archive by GzipUtils.
            boolean needsArchiveDetected = "zip".equalsIgnoreCase(ext)
                || "7z".equalsIgnoreCase(ext)
                || GzipUtils.isCompressedFilename(originalName)
                || BZip2Utils.isCompressedFilename(originalName)
                || LZMAUtils.isCompressedFilename(originalName)
                || XZUtils.isCompressedFilename(originalName);
            if (needsArchiveDetected) {
                LOG.debug("Autodetect (ext): File is an archive: {}", originalName);
                result = openArchive(input, password);
            }
        }
        if (result != null) {
            return result;
        }
        // The custom detector is asked only when neither sniffing nor the extension decided. A
        // null return falls through to the default, and anything it throws becomes the
        // Observable's error.
        if (customDetector != null) {
            try {
                Observable opened = (Observable) customDetector.apply(input);
                if (opened != null) {
                    return opened;
                }
            } catch (Throwable e) {
                return Observable.error(e);
            }
        }
        LOG.debug("Autodetect: sniff and extensions check are failed for {}. Try to open it as archive first", input);
        // FileMapper kind 1 turns only an AutodetectException into openText. Every other archive
        // error is passed on unchanged.
        return openArchive(input, password)
            .onErrorResumeNext(
            new FileMapper(input, 1));
    }

    /**
     * Composes the single-file Observable with ArchiveStreamsFunction, passing the password
     * unchanged, and then maps each result with ResultMapper.
     */
    public static Observable openArchive(File input, String password) {
        Observable files = Observable.just(input);
        ImmutableMap formats = ArchiveDetector.compressorFactories;
        return files.compose(new ArchiveStreamsFunction(password, 0)).map(new ResultMapper(28));
    }

    public static Observable openText(File input) {
        String name = input.getName();
        long size = input.length();
        long lastModified = input.lastModified();
        // Size and lastModified are read now. The stream itself is opened later through
        // FileCallable kind 1 and closed by StreamCloser once its reader has taken it.
        Single stream = Single.using(
                new FileCallable(input, 1)::call,
                new ResultMapper(29),
                new StreamCloser(name), false);
        return Observable.just(new FileStream(name, stream, size, lastModified));
    }
}
