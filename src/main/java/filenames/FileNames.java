package filenames;

import org.apache.commons.io.FilenameUtils;

/**
 * Names shown to the user for stored files.
 */
public final class FileNames {

    /**
     * The file's own name, without its directories: "/data/copies/list.m3u" gives "list.m3u".
     */
    public static String fileName(String path) {
        return FilenameUtils.getName(path);
    }
}
