package app.files;

import archives.ArchiveStreamsFunction;

import bi.c0_2;

import app.archive.ArchiveDetectingStream;
import app.archive.ArchiveDetector;

import functions.CheckedFunction;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import app.functions.ResultMapper;

import mh.u_2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.g0_2;
import sb.i1_2;

import xml.XmlSniffer;

import yk.e_2;

import zh.s0;
import zh.w0_2;
import zh.z0_2;

public final class FilesOpener {

    public static final Logger LOG = LoggerFactory.getLogger("FilesOpener");
    public static final g0_2<String> TEXT_EXTENSIONS = g0_2.Z("xml", "txt", "m3u", "m3u8", "log");

    /**
     * Checks run in this order: reject directories and missing files, optionally sniff for xml and
     * then archive, match the extension, call the custom detector, and finally try archive with a
     * text fallback.
     */
    public static u_2 openFile(File input, boolean checkWithSniffing, String password, /* @Nullable */ CheckedFunction customDetector) {
        if (input.isDirectory()) {
            return u_2.o(new IOException("Unable to extract file streams from the directory: " + input));
        }
        if (!input.exists()) {
            return u_2.o(new FileNotFoundException("File not found: " + input));
        }
        u_2 result = null;
        if (checkWithSniffing) {
            // Sniffing failures are logged and ignored, so the file still goes through the
            // extension check.
            try (XmlSniffer checker = new XmlSniffer(yk.d.f(input))) {
                if (checker.isXml) {
                    LOG.debug("Autodetect (sniff): File {} is xml", input);
                    result = openText(input);
                }
            } catch (IOException e) {
                LOG.warn("Error while sniffing for xml in EPG file: {}. Ignore\n", input, e);
                result = null;
            }
            if (result == null) {
                // A 512-byte buffer is used for the header read by archive detection.
                try (BufferedInputStream input2 = new BufferedInputStream(yk.d.f(input), 512)) {
                    String compressorDescr = ArchiveDetectingStream.detect(input2);
                    // A detected compressor description switches to archive handling.
                    if (!rb.j_2.a(compressorDescr)) {
                        LOG.debug("Autodetect (sniff): File {} is an archive ({})", input, compressorDescr);
                        result = openArchive(input, password);
                    }
                } catch (IOException e) {
                    LOG.warn("Error while sniffing for archive in EPG file: {}. Ignore\n", input, e);
                    result = null;
                }
            }
            if (result != null) {
                return result;
            }
        }
        String originalName = input.getName();
        String ext = e_2.b(originalName);
        // Lowercasing lets names like "LIST.M3U" match TEXT_EXTENSIONS.
        ext = ext.toLowerCase();
        boolean needsTextDetected = TEXT_EXTENSIONS.contains(ext);
        if (needsTextDetected) {
            LOG.debug("Autodetect (ext): File is text: {}", originalName);
            result = openText(input);
        } else {
            // Zip and 7z are matched by extension. The other compressed formats are matched by
            // checks on the full file name.
            boolean needsArchiveDetected = "zip".equalsIgnoreCase(ext)
                || "7z".equalsIgnoreCase(ext)
                || sk.b_2.a.b(originalName)
                || qk.a_2.a.b(originalName)
                || tk.a_2.a.b(originalName)
                || wk.a_2.a.b(originalName);
            if (needsArchiveDetected) {
                LOG.debug("Autodetect (ext): File is an archive: {}", originalName);
                result = openArchive(input, password);
            }
        }
        if (result != null) {
            return result;
        }
        // The custom detector runs only when sniffing and extensions decided nothing. A null
        // result falls through. An exception is returned as a failure rather than thrown.
        if (customDetector != null) {
            try {
                u_2 opened = (u_2) customDetector.apply(input);
                if (opened != null) {
                    return opened;
                }
            } catch (Exception e) {
                return u_2.o(e);
            }
        }
        LOG.debug("Autodetect: sniff and extensions check are failed for {}. Try to open it as archive first", input);
        // Last resort: open as archive. If that fails with AutodetectException, FileMapper kind 1
        // reopens the file as text.
        return new z0_2<>(
            openArchive(input, password),
            new FileMapper(input, 1));
    }

    public static w0_2 openArchive(File input, String password) {
        u_2 files = u_2.x(input);
        i1_2 formats = ArchiveDetector.SUPPORTED;
        return new w0_2<>(files.k(new ArchiveStreamsFunction(password, 0)), new ResultMapper(28));
    }

    public static s0 openText(File input) {
        String name = input.getName();
        long size = input.length();
        long lastModified = input.lastModified();
        // Size and lastModified are read now. The stream itself is opened later through
        // FileCallable kind 1 and closed by StreamCloser.
        c0_2 stream = new c0_2<>(
                new FileCallable(input, 1),
                new ResultMapper(29),
                new StreamCloser(name));
        return u_2.x(new FileStream(name, stream, size, lastModified));
    }
}
