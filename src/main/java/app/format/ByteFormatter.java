package app.format;

import org.apache.commons.io.FileUtils;

/**
 * Byte counts for the debug overlay.
 */
public final class ByteFormatter {

    private ByteFormatter() {
    }

    /**
     * For example "512 bytes", "3 MB".
     */
    public static String format(long bytes) {
        return FileUtils.byteCountToDisplaySize(bytes);
    }
}
