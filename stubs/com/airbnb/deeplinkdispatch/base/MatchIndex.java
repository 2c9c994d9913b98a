// Stand-in for MatchIndex of com.airbnb:deeplinkdispatch (5.x/6.x line, deeplinkdispatch-base),
// which the registry does not serve: the URI templates of one registry as a tree in a byte array,
// and the walk that matches a URI against it.
//
// Layout (numbers big-endian). A node: flags (1 byte), value length (2), entry length (2), children
// length (4), then the value, the entry and the children; siblings follow each other, and the array
// as a whole is the list of root (scheme) nodes. Flags: 0x01 scheme, 0x02 host, 0x04 path segment,
// 0x08 the value holds a placeholder "{name}" (a value list may follow the name: "{name(a|b)}"),
// 0x10 the value is a configurable path segment "<name>". An entry: match type (1 = activity, 2 =
// method, 3 = handler), template length (2) and UTF-8 template, class name length (2) and class
// name, method name length (1) and method name.
package com.airbnb.deeplinkdispatch.base;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.DeepLinkMatchResult;
import com.airbnb.deeplinkdispatch.DeepLinkUri;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MatchIndex {

    static final byte TYPE_SCHEME = 0x01;
    static final byte TYPE_HOST = 0x02;
    static final byte TYPE_PATH_SEGMENT = 0x04;
    private static final int TYPE_MASK = TYPE_SCHEME | TYPE_HOST | TYPE_PATH_SEGMENT;
    private static final int FLAG_PLACEHOLDER = 0x08;
    private static final int FLAG_CONFIGURABLE_PATH_SEGMENT = 0x10;
    private static final int HEADER_LENGTH = 9;

    private final byte[] byteArray;

    public MatchIndex(byte[] byteArray) {
        this.byteArray = byteArray;
    }

    public int length() {
        return byteArray.length;
    }

    /**
     * Matches elements[elementIndex..] against the sibling nodes from elementStartPosition up to
     * parentBoundaryPos and returns the first full match (depth first), or null. placeholders holds
     * the values taken so far; pathSegmentReplacements maps a configurable segment ("<name>") to the
     * value it stands for (an empty value makes the segment match nothing and be skipped).
     */
    public DeepLinkMatchResult matchUri(DeepLinkUri deepLinkUri, List<UrlElement> elements,
            Map<String, String> placeholders, int elementIndex, int elementStartPosition, int parentBoundaryPos,
            Map<byte[], byte[]> pathSegmentReplacements) {
        if (elementIndex >= elements.size()) {
            return null;
        }
        UrlElement element = elements.get(elementIndex);
        int node = elementStartPosition;
        while (node < parentBoundaryPos) {
            int flags = byteArray[node] & 0xff;
            int valueStart = node + HEADER_LENGTH;
            int valueLength = readShort(node + 1);
            int entryStart = valueStart + valueLength;
            int entryLength = readShort(node + 3);
            int childrenStart = entryStart + entryLength;
            int childrenEnd = childrenStart + readInt(node + 5);

            if ((flags & element.getTypeFlag() & TYPE_MASK) != 0) {
                byte[] nodeValue = Arrays.copyOfRange(byteArray, valueStart, entryStart);
                Map<String, String> matchedPlaceholders = null;
                boolean skipsElement = false;
                if ((flags & FLAG_CONFIGURABLE_PATH_SEGMENT) != 0) {
                    byte[] replacement = replacementFor(nodeValue, pathSegmentReplacements);
                    if (replacement != null && replacement.length == 0) {
                        matchedPlaceholders = placeholders;
                        skipsElement = true;
                    } else if (replacement != null && Arrays.equals(replacement, element.getValue())) {
                        matchedPlaceholders = placeholders;
                    }
                } else if ((flags & FLAG_PLACEHOLDER) != 0) {
                    String[] nameAndValue = matchPlaceholder(nodeValue, element.getValue());
                    if (nameAndValue != null) {
                        matchedPlaceholders = new HashMap<>(placeholders);
                        matchedPlaceholders.put(nameAndValue[0], nameAndValue[1]);
                    }
                } else if (Arrays.equals(nodeValue, element.getValue())) {
                    matchedPlaceholders = placeholders;
                }

                if (matchedPlaceholders != null) {
                    DeepLinkMatchResult result = null;
                    boolean lastElement = elementIndex == elements.size() - 1;
                    if (lastElement && !skipsElement) {
                        if (entryLength > 0) {
                            result = new DeepLinkMatchResult(readEntry(entryStart),
                                    Collections.singletonMap(deepLinkUri, matchedPlaceholders));
                        }
                    } else if (childrenEnd > childrenStart) {
                        result = matchUri(deepLinkUri, elements, matchedPlaceholders,
                                skipsElement ? elementIndex : elementIndex + 1, childrenStart, childrenEnd,
                                pathSegmentReplacements);
                    }
                    if (result != null) {
                        return result;
                    }
                }
            }
            node = childrenEnd;
        }
        return null;
    }

    private static byte[] replacementFor(byte[] nodeValue, Map<byte[], byte[]> pathSegmentReplacements) {
        byte[] replacement = null;
        for (Map.Entry<byte[], byte[]> entry : pathSegmentReplacements.entrySet()) {
            if (Arrays.equals(entry.getKey(), nodeValue)) {
                replacement = entry.getValue();
            }
        }
        return replacement;
    }

    /** Returns {name, value} when the element fits the template around its placeholder, else null. */
    private static String[] matchPlaceholder(byte[] nodeValue, byte[] elementValue) {
        String template = new String(nodeValue, StandardCharsets.UTF_8);
        String actual = new String(elementValue, StandardCharsets.UTF_8);
        int open = template.indexOf('{');
        int close = template.indexOf('}', open + 1);
        if (open < 0 || close < 0) {
            return null;
        }
        String prefix = template.substring(0, open);
        String suffix = template.substring(close + 1);
        if (actual.length() <= prefix.length() + suffix.length()
                || !actual.startsWith(prefix) || !actual.endsWith(suffix)) {
            return null;
        }
        String value = actual.substring(prefix.length(), actual.length() - suffix.length());
        String name = template.substring(open + 1, close);
        int listStart = name.indexOf('(');
        if (listStart >= 0) {
            int listEnd = name.indexOf(')', listStart);
            if (listEnd < 0 || !Arrays.asList(name.substring(listStart + 1, listEnd).split("\\|")).contains(value)) {
                return null;
            }
            name = name.substring(0, listStart);
        }
        return new String[] {name, value};
    }

    private DeepLinkEntry readEntry(int position) {
        int matchType = byteArray[position] & 0xff;
        int templateLength = readShort(position + 1);
        int templateStart = position + 3;
        String template = new String(byteArray, templateStart, templateLength, StandardCharsets.UTF_8);
        int classNameLength = readShort(templateStart + templateLength);
        int classNameStart = templateStart + templateLength + 2;
        String className = new String(byteArray, classNameStart, classNameLength, StandardCharsets.UTF_8);
        int methodLength = byteArray[classNameStart + classNameLength] & 0xff;
        String method = methodLength == 0 ? null
                : new String(byteArray, classNameStart + classNameLength + 1, methodLength, StandardCharsets.UTF_8);
        switch (matchType) {
            case 1:
                return new DeepLinkEntry.ActivityDeeplinkEntry(template, className);
            case 2:
                return new DeepLinkEntry.MethodDeeplinkEntry(template, className, method);
            case 3:
                return new DeepLinkEntry.HandlerDeepLinkEntry(template, className);
            default:
                throw new IllegalStateException("Invalid match type: " + matchType);
        }
    }

    private int readShort(int position) {
        return (byteArray[position] & 0xff) << 8 | (byteArray[position + 1] & 0xff);
    }

    private int readInt(int position) {
        return (byteArray[position] & 0xff) << 24 | (byteArray[position + 1] & 0xff) << 16
                | (byteArray[position + 2] & 0xff) << 8 | (byteArray[position + 3] & 0xff);
    }
}
