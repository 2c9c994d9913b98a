package lifecycle;

/**
 * Small static helpers that stood together in one merged class: the names of the decoder modes,
 * the log form of subscription keys, and the header checks of the dump archive format.
 */
public final class LifecycleBinder {

    /** Decoder modes by index: 0 is unset (the remote config default applies), then off, on, prefer. */
    public static final String[] decoderModeNames = {"DEFAULT", "OFF", "ON", "PREFER"};

    private static final int DUMP_MAGIC = 60012;
    private static final int DUMP_CHECKSUM = 84446;

    private LifecycleBinder() {}

    /** Subscription keys are purchase tokens; logs and messages show only their hash. */
    public static String encodeKey(String key) {
        return key == null ? "null" : "#" + Integer.toHexString(key.hashCode());
    }

    /** The 32-bit little-endian int at offset. */
    public static int readInt(int offset, byte[] buffer) {
        return (buffer[offset] & 0xff)
                | (buffer[offset + 1] & 0xff) << 8
                | (buffer[offset + 2] & 0xff) << 16
                | (buffer[offset + 3] & 0xff) << 24;
    }

    /** Whether a 1024-byte dump header has the magic number and a matching checksum. */
    public static boolean isDumpHeader(byte[] buffer) {
        if (readInt(24, buffer) != DUMP_MAGIC) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 256; i++) {
            sum += readInt(4 * i, buffer);
        }
        int checksum = readInt(28, buffer);
        return checksum == DUMP_CHECKSUM - (sum - checksum);
    }
}
