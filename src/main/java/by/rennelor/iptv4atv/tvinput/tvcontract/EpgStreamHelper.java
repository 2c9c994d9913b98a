/*
 * Turns a local EPG file into one or more named input streams. Each file, paired with its archive
 * options, is routed by extension: xml opens as a single text stream, and known archive or
 * compressed names go through ArchiveDetector extraction with directory entries dropped. Playlists
 * are rejected with NotEpgException. Any other name is tried as an archive first and read as text
 * when detection throws AutodetectException. Every resulting stream is paired again with the same
 * ArchiveOptions, and matchesExtension filters those streams by lower-cased extension.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract;

import by.rennelor.archive.AutodetectException;
import by.rennelor.archive.ArchiveDetector;
import by.rennelor.iptv4atv.tvinput.tvcontract.model.ArchiveOptions;
import by.rennelor.iptv4atv.tvinput.tvcontract.model.Contextual;
import by.rennelor.iptv4atv.tvinput.tvcontract.model.NamedStream;

import h.b.j0.i_2;
import h.b.j0.k_2;
import h.b.s;
import h.b.w;
import h.b.x;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Set;

import org.apache.commons.compress.compressors.gzip.GzipUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.a_2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EpgStreamHelper {

    private static final Logger logger = LoggerFactory.getLogger("EpgStreamHelper");

    /**
     * The options are read once per file and attached to every stream detectEpgStreams yields for
     * it, so an archive with three entries gives three Contextual values sharing one options
     * object.
     */
    static x<Contextual<File>, Contextual<NamedStream>> autodetectStreams() {
        return source -> source.c((i_2<Contextual<File>, w<Contextual<NamedStream>>>) contextual -> {
            ArchiveOptions archiveOptions = contextual.options();
            return detectEpgStreams(contextual.value(), archiveOptions)
                .h(stream -> Contextual.of(stream, archiveOptions));
        });
    }

    /**
     * The first lambda opens the file buffered and names the stream after the file; the last
     * lambda logs and closes that stream with closeQuietly, so an error on close is not raised.
     */
    private static s<NamedStream> openTextStream(File file) {
        return s.a(() -> {
            a_2 input = new a_2(new BufferedInputStream(new FileInputStream(file)));
            return NamedStream.of(file.getName(), input);

        }, s::f, stream -> {
            logger.debug("Closing input stream for file [{}]", stream.name());
            IOUtils.closeQuietly(stream.stream());
        }, false);
    }

    /**
     * Extraction follows archiveOptions.config(), and each remaining entry is named by its own
     * entry name, not by the archive's file name.
     */
    private static s<NamedStream> openArchiveStream(File file, ArchiveOptions archiveOptions) {
        return s.f(file)
            .a(ArchiveDetector.extract(archiveOptions.config()))
            .c((k_2<ArchiveDetector.Entry>) entry -> !entry.isDirectory())
            .h(entry -> NamedStream.of(entry.name(), entry.stream()));
    }

    // Predicates.

    public static k_2<Contextual<NamedStream>> matchesExtension(Set<String> extensionList) {
        // Only the lower-cased extension is compared, so the set must hold lower-case strings:
        // 'guide.XML' gives 'xml' and matches a set containing 'xml' but not one containing 'XML'.
        return named -> extensionList.contains(FilenameUtils.getExtension(named.value().name()).toLowerCase());
    }

    /**
     * A name like 'guide.xml.gz' has the extension 'gz', so it takes the archive branch, not the
     * xml one.
     */
    private static s<NamedStream> detectEpgStreams(File file, ArchiveOptions archiveOptions) {
        if (file.isDirectory()) {
            return s.a(new RuntimeException("Can not extract EPG streams from directory: " + file));
        }

        final String fName = file.getName();
        final String fExtension = FilenameUtils.getExtension(fName);

        if ("xml".equalsIgnoreCase(fExtension)) {
            logger.debug("Autodetect: EPG resource is xml ({})", fName);
            return openTextStream(file);

        } else if (isArchive(fName, fExtension)) {
            logger.debug("Autodetect: EPG is archive ({})", fName);
            return openArchiveStream(file, archiveOptions);

        } else if (isPlaylist(fExtension)) {
            return s.a(new NotEpgException(fName));

        } else {
            logger.debug("Autodetect: unknown extension for EPG ({}). Check if it's archive first", fName);

            // Only AutodetectException means the file is not an archive and switches to text; any
            // other error is passed on unchanged.
            return openArchiveStream(file, archiveOptions).i(error -> {
                if (error instanceof AutodetectException) {
                    // not archive. Use as text one.
                    logger.debug("Autodetect: failed to identify file as archive. Use it as text file");
                    return openTextStream(file);
                }
                return s.a(error);
            });
        }
    }

    /**
     * Zip and 7z are matched by extension only, while the compressor utilities judge the whole
     * name, so a name such as 'epg.gz' counts as an archive.
     */
    private static boolean isArchive(String fName, String fExtension) {
        return "zip".equalsIgnoreCase(fExtension)
            || "7z".equalsIgnoreCase(fExtension)
            || GzipUtils.isCompressedFilename(fName)
            || org.apache.commons.compress.compressors.bzip2.BZip2Utils.isCompressedFilename(fName)
            || org.apache.commons.compress.compressors.lzma.LZMAUtils.isCompressedFilename(fName)
            || org.apache.commons.compress.compressors.xz.XZUtils.isCompressedFilename(fName);
    }

    private static boolean isPlaylist(String fExtension) {
        return "m3u".equalsIgnoreCase(fExtension) || "m3u8".equalsIgnoreCase(fExtension);
    }

    public static final class NotEpgException extends Exception {
        public NotEpgException(String fName) {
            super("File '" + fName + "' is not EPG.");
        }
    }
}
