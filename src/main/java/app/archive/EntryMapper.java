package app.archive;

import app.appcheck.DispatchAdapter;

import archivestreams.ArchiveStream;

import callbacks.ThrowingFunction;

import observables.CreatedObservable;

import org.slf4j.helpers.LimitEntriesLogger;

import reactive.PublishStep;

import sources.StateSupplier;

/**
 * Kind 0 takes the zip-package a_2 object and builds a generated entry stream; any other kind
 * wraps an ArchiveStream in a created observable. Both share the logger.
 */
public final class EntryMapper implements ThrowingFunction {
    public final int kind;

    public final LimitEntriesLogger logger;

    public EntryMapper(LimitEntriesLogger logger,int kind) {

        this.kind=kind;
        this.logger = logger;
    }

    @Override public Object apply(Object o) {
        switch(kind) {
            case 0:
                final org.apache.commons.compress.archivers.zip.a_2 zipFile =
                        (org.apache.commons.compress.archivers.zip.a_2) o;
                return PublishStep.generate(new StateSupplier(zipFile, 1), new DispatchAdapter(1, zipFile, logger));
            default:
                final ArchiveStream archiveStream = (ArchiveStream) o;
                DispatchAdapter adapter = new DispatchAdapter(2, archiveStream, logger);
                return new CreatedObservable<>(adapter);
        }
    }
}
