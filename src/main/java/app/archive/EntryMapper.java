package app.archive;

import app.appcheck.DispatchAdapter;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;

import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;


import org.slf4j.helpers.LimitEntriesLogger;


import sources.StateSupplier;

/**
 * Kind 0 takes the ZipFile and builds a generated entry stream; any other kind
 * wraps an ArchiveInputStream in a created observable. Both share the logger.
 */
public final class EntryMapper implements Function {
    public final int kind;

    public final LimitEntriesLogger logger;

    public EntryMapper(LimitEntriesLogger logger,int kind) {

        this.kind=kind;
        this.logger = logger;
    }

    @Override public Object apply(Object o) {
        switch(kind) {
            case 0:
                final ZipFile zipFile =
                        (ZipFile) o;
                return Observable.generate(new StateSupplier(zipFile, 1), new DispatchAdapter(1, zipFile, logger));
            default:
                final ArchiveInputStream archiveStream = (ArchiveInputStream) o;
                DispatchAdapter adapter = new DispatchAdapter(2, archiveStream, logger);
                return Observable.create(adapter);
        }
    }
}
