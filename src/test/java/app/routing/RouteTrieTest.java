/*
 * Builds a small route trie by hand as a byte array, a chain of scheme, host and path nodes, and
 * matches deep links against it with RouteTrie.matchPath. The match helper splits a URI into
 * scheme, host and path-segment elements tagged with the same flags the nodes carry. Matching
 * spans the whole array from offset 0. The tests cover a bare placeholder, a literal prefix before
 * a placeholder, a placeholder limited to a value list, a host that differs and a missing path
 * segment.
 */
package app.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.DeepLinkMatchResult;
import com.airbnb.deeplinkdispatch.DeepLinkUri;
import com.airbnb.deeplinkdispatch.base.UrlElement;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;

/**
 * Matching a deep link against a route trie of scheme, host and path nodes: placeholders give
 * their values, a placeholder's value list and literal parts reject what they do not hold.
 */
public class RouteTrieTest {

    /**
     * Node and element type flags. A placeholder path node combines PATH and PLACEHOLDER into
     * 0x0C.
     */
    private static final byte SCHEME = 0x01;
    private static final byte HOST = 0x02;
    private static final byte PATH = 0x04;
    private static final byte PLACEHOLDER = 0x08;

    /**
     * Stored in the entry and expected back unchanged from getUriTemplate.
     */
    private static final String TEMPLATE = "soltedor://navigate/{id}";

    @Test
    public void placeholderPathGivesTheEntryAndItsValue() {
        DeepLinkMatchResult match = match(trie("{id}"), "soltedor://navigate/42");

        DeepLinkEntry entry = match.getDeeplinkEntry();
        assertTrue(entry instanceof DeepLinkEntry.ActivityDeeplinkEntry);
        assertEquals(TEMPLATE, entry.getUriTemplate());
        assertEquals("app.Target", entry.getClassName());
        // Parameters are taken from the parsed URI, keyed by the name inside the braces of the
        // path node value.
        assertEquals("42", match.getParameters(DeepLinkUri.parse("soltedor://navigate/42")).get("id"));
    }

    @Test
    public void placeholderWithPrefixTakesOnlyTheRest() {
        // In ch{id} the literal ch must match first and id takes only the rest, so ch7 gives 7.
        DeepLinkMatchResult match = match(trie("ch{id}"), "soltedor://navigate/ch7");

        assertEquals("7", match.getParameters(DeepLinkUri.parse("soltedor://navigate/ch7")).get("id"));
    }

    @Test
    public void valueListRejectsAnUnlistedValue() {
        // The parenthesised list limits kind to radio or tv.
        byte[] trie = trie("{kind(radio|tv)}");

        assertEquals("tv", match(trie, "soltedor://navigate/tv")
                .getParameters(DeepLinkUri.parse("soltedor://navigate/tv")).get("kind"));
        // A value not in the list yields no match at all, returned as null.
        assertNull(match(trie, "soltedor://navigate/web"));
    }

    @Test
    public void otherHostOrMissingSegmentDoesNotMatch() {
        byte[] trie = trie("{id}");

        assertNull(match(trie, "soltedor://open/42"));
        // The host open differs from the literal navigate, and with no path segment the path node
        // holding the entry is never reached. Both cases give null.
        assertNull(match(trie, "soltedor://navigate"));
    }

    private static DeepLinkMatchResult match(byte[] trie, String uri) {
        DeepLinkUri deepLinkUri = DeepLinkUri.parse(uri);
        // Elements follow the trie's nesting order: scheme, host, then each path segment, as UTF-8
        // bytes.
        List<UrlElement> parts = new ArrayList<>();
        parts.add(new UrlElement(SCHEME, deepLinkUri.scheme().getBytes(StandardCharsets.UTF_8)));
        parts.add(new UrlElement(HOST, deepLinkUri.host().getBytes(StandardCharsets.UTF_8)));
        for (String segment : deepLinkUri.pathSegments()) {
            parts.add(new UrlElement(PATH, segment.getBytes(StandardCharsets.UTF_8)));
        }
        // Matching starts at offset 0 and covers trie.length bytes, which is exactly the root
        // node.
        return new RouteTrie(trie).matchPath(deepLinkUri, parts, null, 0, 0, trie.length, new LinkedHashMap());
    }

    /** soltedor -> navigate -> the given path value, whose node holds the activity entry. */
    private static byte[] trie(String pathValue) {
        // Only the innermost path node carries the entry. Host and scheme get empty entries and
        // nest their child's bytes after their own value.
        byte[] path = node((byte) (PATH | PLACEHOLDER), pathValue, entry(), new byte[0]);
        byte[] host = node(HOST, "navigate", new byte[0], path);
        return node(SCHEME, "soltedor", new byte[0], host);
    }

    private static byte[] entry() {
        // Entry bytes: a leading byte, the template and the class name as length-prefixed strings,
        // and a trailing byte.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        writeString(out, TEMPLATE);
        writeString(out, "app.Target");
        out.write(0);
        return out.toByteArray();
    }

    /**
     * Big-endian node layout: a flag byte, a two-byte value length, a two-byte entry length and a
     * four-byte children length, followed by the value, entry and children bytes. For example, the
     * host node begins 02, 00 08, 00 00, then the path node's size.
     */
    private static byte[] node(byte flags, String value, byte[] entry, byte[] children) {
        byte[] valueBytes = value.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(flags);
        writeShort(out, valueBytes.length);
        writeShort(out, entry.length);
        // write(int) keeps only the low 8 bits, so these shifts emit the four bytes of the length
        // from high to low.
        out.write(children.length >>> 24);
        out.write(children.length >>> 16);
        out.write(children.length >>> 8);
        out.write(children.length);
        out.write(valueBytes, 0, valueBytes.length);
        out.write(entry, 0, entry.length);
        out.write(children, 0, children.length);
        return out.toByteArray();
    }

    private static void writeString(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // A string is a two-byte length followed by its UTF-8 bytes, so it must stay below 65536
        // bytes.
        writeShort(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        // Writes the low 16 bits, high byte first.
        out.write(value >>> 8);
        out.write(value);
    }
}
