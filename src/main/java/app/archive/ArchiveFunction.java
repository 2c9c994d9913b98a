/*
 * Turns a file into an Rx pipeline of archive entries, and by kind also serves as a name filter
 * and as a reader that turns streams into lines. Kind 0 sniffs the file's signature on a
 * short-lived buffered stream. Zip files become an Observable.using over a LoaderCall. Other files
 * are first tried as single-stream compressors, then as streaming archives. The compressor and
 * archive pipelines each reopen the file through FileOpener when subscribed and close it through
 * ArchiveCloser of the matching kind. Kind 2 flattens an observable of streams into a Flowable,
 * mapping each stream through kind 3.
 */
package app.archive;

import app.appcheck.DispatchingCallbacks;
import app.epg.pipeline.EntryHandler;

import org.apache.commons.compress.archivers.ArchiveStreamFactory;

import by.rennelor.archive.AutodetectException;


import flows.FunctionSource;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableConverter;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;
import io.reactivex.rxjava3.functions.Function;
import org.apache.commons.io.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

import loaders.LoaderCall;

import app.rx.RxPrefsLog;


import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.StreamingNotSupportedException;
import org.apache.commons.compress.compressors.CompressorException;
import org.slf4j.Logger;
import org.slf4j.helpers.LimitEntriesLogger;


import org.apache.commons.compress.compressors.CompressorStreamFactory;


public final class ArchiveFunction implements Function, ObservableConverter {

    /**
     * Selects the branch of apply; prefix is the name prefix for kind 1 and the charset name for
     * kind 2 and the default kind.
     */
    public final int kind;
    public final String prefix;

    public ArchiveFunction(String prefix, int kind) {
        this.kind=kind;
        this.prefix = prefix;
    }


    @Override
    public  Object apply(Object o) throws AutodetectException, IOException, NoSuchAlgorithmException {
        switch(kind) {
            case 0:
                final File file = (File) o;
                // The sniffing stream is closed as soon as apply returns; none of the returned
                // pipelines reads from it.
                try (
                        var bufferedIn = new BufferedInputStream(FileUtils.openInputStream(file), 512)
                ) {
                    // only the format signature is read here
                    final byte[] placeholder = new byte[12];
                    String format = ArchiveDetectingStream.detectByMagic(bufferedIn, placeholder);

                    final LimitEntriesLogger logger = new LimitEntriesLogger("ArchiveReaderRx", 20);
                    // Every path of case 0 returns or throws, so control never falls through into
                    // case 1.
                    if ("zip".equals(format)) {
                        logger.force().debug("Zip file identified: {}", file);
                        return Observable.using(
                                new LoaderCall(1, logger, file, prefix),
                                new EntryMapper(logger, 0),
                                new ArchiveCloser(0, file, logger)
                        );
                    } else {
                        try {
                            // The compressor is only used to derive the entry name and is closed
                            // before anything subscribes; the entry opens its own compressor
                            // stream through FileOpener kind 1.
                            try (var compressor = CompressorStreamFactory.getSingleton().createCompressorInputStream(bufferedIn)) {
                                logger.force().debug("Using {} to read {}", compressor.getClass().getSimpleName(), file);
                                return ArchiveDetector.openEntry(file, compressor, logger);
                            }
                        } catch (CompressorException e) {
                            // CompressorException means no compressor signature matched, and the
                            // same buffered stream is then offered to the archive factory.
                            logger.force().debug("Failed to identify stream with compressor. Will try with archiver.");

                            try (var archive = new ArchiveStreamFactory().createArchiveInputStream(bufferedIn)) {
                                logger.force().debug("Using {} to read {}",
                                        archive.getClass().getSimpleName(), file
                                );

                                return Observable.using(
                                        new FileOpener(0, file, logger),
                                        new EntryMapper(logger, 1),
                                        new ArchiveCloser(1, file, logger)
                                );
                            } catch (StreamingNotSupportedException e2) {
                                // The format is recognized but cannot be read as a stream, so this
                                // becomes an unchecked RuntimeException that carries the format
                                // name.
                                logger.force().error("Failed to create input stream for [{}] from archive\n", file, e2);
                                throw new RuntimeException("Unsupported archive type: " + e2.getFormat(), e2);
                            } catch (ArchiveException e2) {
                                // No archiver matched either, so detection fails with
                                // AutodetectException.
                                logger.force().warn("Failed to identify stream as archive.  Will raise exception.");
                                throw new AutodetectException();
                            }
                        }
                    }
                }
            case 1:
                String fileName = (String) o;
                Logger storeLogger = RxPrefsLog.LOG;
                // Kind 1 yields a Boolean: true only when the name begins with prefix.
                return fileName.startsWith(prefix);

            case 2:
                final Observable<InputStream> archiveStream = (Observable<InputStream>) o;
                final EntryHandler archiveHandler = new EntryHandler(21);
                final int bufferSize = Flowable.bufferSize();

                // MISSING adds no buffering when the Observable becomes a Flowable. flatMap then
                // subscribes to up to Flowable.bufferSize() inner flows at once, with the same
                // prefetch, and does not delay errors.
                return
                        archiveStream
                                        .toFlowable(BackpressureStrategy.MISSING)
                                        .flatMap(new ArchiveFunction(prefix, 3), false, bufferSize, bufferSize)
                                        .filter(new EntryHandler(1))
                                .map(
                                archiveHandler
                        );
            default:

                // Default kind: the stream is read through a BufferedReader that DeferredTask kind
                // 8 builds at subscription. An unknown charset name in prefix therefore fails
                // then, not here.
                InputStream videoStream = (InputStream) o;
                String videoFileName = prefix;
                EntryHandler videoHandler = new EntryHandler(22);
                int flowBufferSize = Flowable.bufferSize();

                return
                        Flowable.using(
                                new DeferredTask(8, videoStream, videoFileName),
                                new FunctionSource<>(
                                        videoHandler
                                ),
                                new DispatchingCallbacks(19)
                        );
        }
    }

    /**
     * As a converter ({@code observable.to(...)}) the observable is handed to
     * {@link #apply(Object)}: kind 2 gives the lines of the upstream's streams, in the charset
     * that prefix names (SwitchFunction kinds 8 and 18).
     */
    @Override
    public Object apply(Observable upstream) {
        try {
            // wrapOrThrow rethrows Errors, passes RuntimeExceptions through and wraps checked
            // exceptions, so the converter can throw the checked exceptions of apply.
            return apply((Object) upstream);
        } catch (Exception e) {
            throw ExceptionHelper.wrapOrThrow(e);
        }
    }
}
