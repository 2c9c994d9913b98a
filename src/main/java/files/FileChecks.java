package files;

import java.io.File;

/**
 * Checks on local files named by path.
 */
public final class FileChecks {

    private FileChecks() {
    }

    /**
     * Whether a file or directory exists at the path.
     */
    public static boolean exists(String path) {
        return new File(path).exists();
    }
}
