package paths;

/**
 * Helpers for slash-separated paths.
 */
public final class PathUtils {

    /**
     * The part after the last '/', or the whole path when it has none. A path ending in '/' gives
     * the empty string; null gives null.
     */
    public static String lastSegment(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
