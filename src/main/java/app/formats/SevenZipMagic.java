package app.formats;

/**
 * Signature at the start of a 7z archive.
 */
public final class SevenZipMagic {

    public static final byte[] SIGNATURE = {(byte) '7', (byte) 'z', (byte) 0xBC, (byte) 0xAF, (byte) 0x27, (byte) 0x1C};

    private SevenZipMagic() {
    }
}
