package persist;

import java.io.File;

/**
 * The directory where the crash reporter keeps its files; TaggedWrapper reads its settings file
 * from there.
 */
public final class FileStore {

    public final File filesDir;

    public FileStore(File filesDir) {
        this.filesDir = filesDir;
    }
}
