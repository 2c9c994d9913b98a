package deeplink;

import java.nio.charset.Charset;
import registry.LinkRegistry;

/**
 * Deep link registry without any entries.
 */
public final class EmptyDeepLinkRegistry extends LinkRegistry {

    public EmptyDeepLinkRegistry() {
        super(bytesOf(), new String[0]);
    }

    private static byte[] bytesOf() {
        Charset ascii = Charset.forName("ISO_8859_1");
        String[] digests = {""};
        return digests[0].getBytes(ascii);
    }
}
