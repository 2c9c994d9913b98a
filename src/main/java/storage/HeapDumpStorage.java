package storage;

import java.io.File;

/**
 * The directory heap dumps (hprof files) are written to when the memory troubleshooter is on.
 */
public final class HeapDumpStorage {

    /** May not exist yet; it is created by the first dump. */
    public final File dir;

    public HeapDumpStorage(File dir) {
        this.dir = dir;
    }
}
