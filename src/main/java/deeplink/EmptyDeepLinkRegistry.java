/*
 * Registry passed to the base class with an empty string array and the bytes from bytesOf, which
 * encodes one string with ISO-8859-1.
 */
package deeplink;

import java.nio.charset.Charset;
import com.airbnb.deeplinkdispatch.BaseRegistry;

/**
 * Deep link registry without any entries.
 */
public final class EmptyDeepLinkRegistry extends BaseRegistry {

    public EmptyDeepLinkRegistry() {
        super(bytesOf(), new String[0]);
    }

    private static byte[] bytesOf() {
        Charset ascii = Charset.forName("ISO_8859_1");
        String[] digests = {""};
        return digests[0].getBytes(ascii);
    }
}
