/*
 * Decodes a routing tree packed into one byte array and matches a deep link's path parts against
 * it. Every node starts with a nine-byte header, and a node's children block holds its child nodes
 * back to back, so siblings are reached by adding a node's full size to its offset until a known
 * end offset is hit. matchPath walks siblings and descends depth first, binding placeholder names
 * to path text along the way, and returns the entry of the first node that consumes every part.
 * collectEntries visits every node and gathers all entries, and both walks share readEntry,
 * readUnsignedShort and the two offset readers for byte-level decoding.
 */
package app.routing;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.DeepLinkMatchResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import enums.EnumOrdinals;

import com.airbnb.deeplinkdispatch.DeepLinkUri;
import routes.MatchTypes;
import routes.NodeFlags;
import com.airbnb.deeplinkdispatch.base.UrlElement;

import text.Strings;

/**
 * Node layout: flag byte, value length (2 bytes), entry length (2 bytes), children length (4 bytes),
 * followed by the value, the entry and the children.
 */
public final class RouteTrie {
    /**
     * Backing bytes of the whole tree; every offset in this class indexes into this array, and
     * nothing here writes to it.
     */
    public final byte[] data;

    /**
     * Joins a placeholder name to its matched text inside a RouteMatch value so matchPath can
     * split the pair apart again.
     */
    public static final String separator = String.valueOf((char) 30);
    /**
     * Node value bytes are compared against these characters, so placeholders are written as
     * {name} and allowed-value lists as (a|b) inside the name.
     */
    public static final char[] braces = {'{', '}'};
    public static final char[] parens = {'(', ')'};

    /**
     * Keeps the given array without copying or checking it, so layout errors surface only when a
     * later walk reads it.
     */
    public RouteTrie(byte[] trieData) {
        data = trieData;
    }

    /**
     * Returns an empty, non-binding RouteMatch when the length bytes of source from start equal
     * target exactly, and null otherwise; a zero length matches an empty target.
     */
    public static RouteMatch matchBytes(byte[] source, int start, int length, byte[] target) {
        if (length != target.length) {
            return null;
        }
        for (int index = 0; index < length; index++) {
            if (target[index] != source[start + index]) {
                return null;
            }
        }
        return new RouteMatch("", false);
    }

    /**
     * Entry layout read here: one flag byte naming the match type, a two-byte template length and
     * the template, a two-byte class name length and the name, then a one-byte method name length
     * and the method name. A zero entry length yields null, so callers can pass any node's entry
     * length straight through.
     */
    public static DeepLinkEntry readEntry(byte[] bytes, int entryLength, int entryOffset) {
        String methodName = null;
        if (entryLength == 0) {
            return null;
        }
        // Masked to 0..255 so the comparison with the masked MatchTypes flag is not thrown off by
        // Java's signed bytes.
        int flag = bytes[entryOffset] & 0xff;
        // Linear search over the values from EnumOrdinals.values(3) for the one whose flag equals
        // the stored byte; 0 doubles as the not-found marker.
        int[] matchTypes = EnumOrdinals.values(3);
        int typeCount = matchTypes.length;
        int typeIndex = 0;
        int matchType;
        while (true) {
            if (typeIndex >= typeCount) {
                matchType = 0;
                break;
            }
            matchType = matchTypes[typeIndex];
            if ((MatchTypes.flag(matchType) & 0xff) == flag) {
                break;
            }
            typeIndex++;
        }
        if (matchType == 0) {
            throw new IllegalStateException(("Invalid flag value: " + flag).toString());
        }
        // Each field's position is derived from the end of the one before it, so the fields must
        // be read in this order.
        int templateLengthPos = entryOffset + 1;
        int templateLength = readUnsignedShort(templateLengthPos, bytes);
        int templateStart = templateLengthPos + 2;
        byte[] templateBytes = new byte[templateLength];
        System.arraycopy(bytes, templateStart, templateBytes, 0, templateLength);
        String uriTemplate = null;
        try {
            // UTF-8 is a charset every Java platform must support, so this catch is not reached in
            // practice.
            uriTemplate = new String(templateBytes, "utf-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        int classNameLengthPos = templateStart + templateLength;
        int classNameLength = readUnsignedShort(classNameLengthPos, bytes);
        int classNameStart = classNameLengthPos + 2;
        byte[] classNameBytes = new byte[classNameLength];
        System.arraycopy(bytes, classNameStart, classNameBytes, 0, classNameLength);
        String className = null;
        try {
            className = new String(classNameBytes, "utf-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        int methodLengthPos = classNameStart + classNameLength;
        // The method name length is one unsigned byte, so names are limited to 255 bytes; a zero
        // length leaves methodName null.
        int methodLength = bytes[methodLengthPos] & 0xff;
        if (methodLength > 0) {
            byte[] methodBytes = new byte[methodLength];
            System.arraycopy(bytes, methodLengthPos + 1, methodBytes, 0, methodLength);
            try {
                methodName = new String(methodBytes, "utf-8");
            } catch (UnsupportedEncodingException ignored) {
            }
        }

        // Ordinals 0, 1 and 2 choose activity, method and handler entries; only the method entry
        // receives the method name.
        switch (EnumOrdinals.ordinal(matchType)) {
            case 0:
                return new DeepLinkEntry.ActivityDeeplinkEntry(uriTemplate, className);
            case 1:
                return new DeepLinkEntry.MethodDeeplinkEntry(uriTemplate, className, methodName);
            case 2:
                return new DeepLinkEntry.HandlerDeepLinkEntry(uriTemplate, className);
            default:
                throw new IllegalStateException("Unhandled match type: ".concat(MatchTypes.name(matchType)));
        }
    }

    /**
     * Big-endian unsigned 16-bit read: bytes 0x01 0x02 give 258, and masking keeps 0xFF 0xFF at
     * 65535 instead of a negative number.
     */
    public static int readUnsignedShort(int position, byte[] bytes) {
        int high = (bytes[position] & 0xff) << 8;
        return bytes[position + 1] & 0xff | high;
    }

    /**
     * Walks the sibling run from nodeOffset until it reaches endOffset, adding each node's entry
     * and then, depth first, every entry below it. endOffset must fall exactly on a node boundary,
     * because the loop stops only on equality.
     */
    public final ArrayList collectEntries(int nodeOffset, int endOffset) {
        ArrayList list = new ArrayList<>();
        do {
            // Header fields: value length at +1, entry length at +3, children length at +5, value
            // bytes at +9.
            int valueLengthPos = nodeOffset + 1;
            int entryLengthPos = valueLengthPos + 2;
            byte[] bytes = this.data;
            int entryLength = readUnsignedShort(entryLengthPos, bytes);
            if (entryLength > 0) {
                // The entry begins right after the value, at nodeOffset + 9 + value length.
                list.add(readEntry(bytes, entryLength, readUnsignedShort(valueLengthPos, bytes) + (nodeOffset + 9)));
            }
            if (readChildOffset(nodeOffset) != -1) {
                int childOffset = readChildOffset(nodeOffset);
                int entryStart = readUnsignedShort(valueLengthPos, bytes) + (nodeOffset + 9);
                int childrenStart = readUnsignedShort(entryLengthPos, bytes) + entryStart;
                // The children block ends at childrenStart plus its four-byte length, which is
                // where the recursive walk over the children must stop.
                list.addAll(collectEntries(childOffset, readSiblingOffset(nodeOffset) + childrenStart));
            }
            int valueStart = nodeOffset + 9;
            int entryStart = readUnsignedShort(valueLengthPos, bytes) + valueStart;
            int childrenStart = readUnsignedShort(entryLengthPos, bytes) + entryStart;
            // The next sibling starts where this node's children block ends: a node at 100 with
            // value length 3, entry length 10 and children length 40 has its entry at 112,
            // children at 122 and its sibling at 162.
            nodeOffset = readSiblingOffset(nodeOffset) + childrenStart;
            if (nodeOffset == endOffset) {
                nodeOffset = -1;
            }
        } while (nodeOffset != -1);
        return list;
    }

    /**
     * Reads the four-byte big-endian children length stored at nodeOffset + 5, which is a length
     * and not an offset by itself; callers add it to the children start to reach the next sibling.
     */
    public final int readSiblingOffset(int nodeOffset) {
        int position = nodeOffset + 1 + 2 + 2;
        byte[] bytes = this.data;
        int high = (bytes[position] & 0xff) << 24 | (bytes[position + 1] & 0xff) << 16 | (bytes[position + 2] & 0xff) << 8;
        return bytes[position + 3] & 0xff | high;
    }

    /**
     * A zero children length marks a leaf and yields -1; otherwise the first child sits at the
     * children start, right after the entry.
     */
    public final int readChildOffset(int nodeOffset) {
        if (readSiblingOffset(nodeOffset) == 0) {
            return -1;
        }
        int valueLengthPos = nodeOffset + 1;
        byte[] bytes = this.data;
        int entryStart = readUnsignedShort(valueLengthPos, bytes) + (nodeOffset + 9);
        return readUnsignedShort(valueLengthPos + 2, bytes) + entryStart;
    }

    /**
     * Tries each sibling from nextOffset up to the end offset nodeOffset against
     * pathParts[offset], returning the first complete match found depth first, or null.
     * lastSegments carries bindings gathered on the way down, nodeId keys the one-element
     * parameter map of the result, and sfMapping supplies replacement bytes for configurable
     * segments.
     */
    public final DeepLinkMatchResult matchPath(DeepLinkUri nodeId, List pathParts, Map lastSegments, int offset, int nextOffset,
            int nodeOffset, LinkedHashMap sfMapping) {
        // Stays null until a match is found, because a found match is returned at once.
        DeepLinkMatchResult result = null;
        do {
            UrlElement partData = (UrlElement) pathParts.get(offset);
            byte flags = partData.getTypeFlag();
            int valueStart = nextOffset + 9;
            byte[] bytes = this.data;
            byte nodeFlagByte = bytes[nextOffset];
            NodeFlags nodeFlags = new NodeFlags(nodeFlagByte);
            // A node is considered only if its flag byte shares at least one bit with the part's
            // type flag.
            boolean noCommonType = (byte) (flags & nodeFlagByte) == 0;
            String separator = RouteTrie.separator;
            RouteMatch routeMatch;
            matching:
            {
                if (!noCommonType) {
                    int nodeSeg = readUnsignedShort(nextOffset + 1, bytes);
                    byte[] partValue = partData.getValue();
                    // Lengths must agree unless the node lacks exactLength, which lets placeholder
                    // nodes match parts of another length.
                    if (nodeSeg == partValue.length || !nodeFlags.exactLength) {
                        if (nodeFlags.containsPlaceholder) {
                            int partLength = partValue.length;
                            byte firstByte = bytes[valueStart];
                            // A node value starting with "{}" or an empty part never matches here.
                            if ((firstByte != braces[0] || bytes[valueStart + 1] != braces[1]) && partLength != 0) {
                                int position = 0;
                                scan:
                                while (true) {
                                    // Reaching the end of the part with every byte equal to the
                                    // node's prefix counts as a literal match with no binding.
                                    if (position >= partLength) {
                                        routeMatch = new RouteMatch("", false);
                                        break matching;
                                    }
                                    int nodePos = valueStart + position;
                                    byte nodeByte = bytes[nodePos];
                                    // Covers a placeholder right after the part's last byte: node
                                    // "ab{x}" against part "ab" hits this at position 1, since 'b'
                                    // matches, it is the last part byte and 5 > 2.
                                    boolean lastWithSuffix = nodeByte == partValue[position]
                                            && position == partLength - 1 && nodeSeg > partLength;
                                    // From here node and part are compared backwards from their
                                    // ends until the node's closing brace, so any literal suffix
                                    // after the placeholder must match as well.
                                    if (nodeByte == braces[0] || lastWithSuffix) {
                                        int nodeIndex = nodeSeg - 1;
                                        int partIndex = partLength - 1;
                                        while (nodeIndex >= 0) {
                                            int closingPos = valueStart + nodeIndex;
                                            byte tailByte = bytes[closingPos];
                                            if (tailByte == braces[1]) {
                                                // Steps past the last matched byte so the binding
                                                // starts at the opening brace; in the "ab{x}" case
                                                // position becomes 2, matchLength 0 and nameLength
                                                // 1, binding x to empty text.
                                                if (lastWithSuffix) {
                                                    position++;
                                                }
                                                // Worked case: node "id{num}" and part "id42" reach
                                                // '{' at position 2 and find '}' at node index 6
                                                // with partIndex 3, so matchLength is 2 for "42" and
                                                // nameLength is 3 for "num".
                                                int matchLength = partIndex - position + 1;
                                                byte[] placeholderMatch = new byte[matchLength];
                                                int openingPos = valueStart + position;
                                                int nameLength = closingPos - openingPos - 1;
                                                byte[] placeholderValue = new byte[nameLength];
                                                System.arraycopy(partValue, position, placeholderMatch, 0, matchLength);
                                                System.arraycopy(bytes, openingPos + 1, placeholderValue, 0, nameLength);
                                                char openParen = parens[0];
                                                int openIndex = 0;
                                                while (true) {
                                                    if (openIndex >= nameLength) {
                                                        openIndex = -1;
                                                        break;
                                                    }
                                                    if (placeholderValue[openIndex] == openParen) {
                                                        break;
                                                    }
                                                    openIndex++;
                                                }
                                                // Outcome codes: -1 rejects the node,
                                                // Integer.MAX_VALUE keeps the whole name, and any
                                                // other value is the index of '(' where the name is
                                                // cut.
                                                if (openIndex != -1) {
                                                    char closeParen = parens[1];
                                                    int closeIndex = 0;
                                                    while (true) {
                                                        if (closeIndex >= nameLength) {
                                                            closeIndex = -1;
                                                            break;
                                                        }
                                                        if (placeholderValue[closeIndex] == closeParen) {
                                                            break;
                                                        }
                                                        closeIndex++;
                                                    }
                                                    // Only a '(' found before the first ')' starts a
                                                    // value list; a missing ')' or one earlier than '('
                                                    // leaves the name whole with no restriction.
                                                    if (openIndex <= closeIndex) {
                                                        // Allowed values are listed inside the parentheses, separated by '|'
                                                        String[] split = new String(Arrays.copyOfRange(placeholderValue,
                                                                openIndex + 1, closeIndex)).split("\\|");
                                                        // Binary search relies on the listed values being in
                                                        // sorted order; a value outside the list rejects the
                                                        // node, while name "kind(a|b)" with part "b" binds
                                                        // kind to b.
                                                        if (Arrays.binarySearch(split, new String(placeholderMatch)) <= -1) {
                                                            openIndex = -1;
                                                        }
                                                    } else {
                                                        openIndex = Integer.MAX_VALUE;
                                                    }
                                                } else {
                                                    openIndex = Integer.MAX_VALUE;
                                                }
                                                // A rejection leaves the scan with a null match, so
                                                // the following sibling is still tried.
                                                if (openIndex > -1) {
                                                    if (openIndex != Integer.MAX_VALUE) {
                                                        placeholderValue = Arrays.copyOfRange(placeholderValue, 0, openIndex);
                                                    }
                                                    routeMatch = new RouteMatch(Strings.concat(new String(placeholderValue),
                                                            separator, new String(placeholderMatch)), false);
                                                    break matching;
                                                }
                                                break scan;
                                            }
                                            if (partIndex < 0 || tailByte != partValue[partIndex]) {
                                                break scan;
                                            }
                                            nodeIndex--;
                                            partIndex--;
                                        }
                                    }
                                    // A byte mismatch before any placeholder ends the scan with no
                                    // match.
                                    if (bytes[nodePos] != partValue[position]) {
                                        break;
                                    }
                                    position++;
                                }
                                routeMatch = null;
                            } else {
                                routeMatch = null;
                            }
                        } else if (!nodeFlags.configurablePathSegment) {
                            // Plain literal node: its value bytes must equal the part exactly.
                            routeMatch = matchBytes(bytes, valueStart, nodeSeg, partValue);
                        } else {
                            byte[] replacement = null;
                            // The node value is looked up by content against the byte-array keys,
                            // and if several keys match, the last in iteration order wins.
                            for (Map.Entry entry : (Set<Map.Entry>) sfMapping.entrySet()) {
                                if (matchBytes(bytes, valueStart, nodeSeg, (byte[]) entry.getKey()) != null) {
                                    replacement = (byte[]) entry.getValue();
                                }
                            }
                            if (replacement != null) {
                                // An empty replacement makes the node match without consuming the
                                // part, so its children are tried against the same part.
                                if (replacement.length == 0) {
                                    routeMatch = new RouteMatch("", true);
                                } else if (matchBytes(partValue, 0, partValue.length, replacement) != null) {
                                    routeMatch = new RouteMatch("", false);
                                } else {
                                    routeMatch = null;
                                }
                            } else {
                                routeMatch = null;
                            }
                        }
                    } else {
                        routeMatch = null;
                    }
                } else {
                    routeMatch = null;
                }
            }
            if (routeMatch != null) {
                String str = routeMatch.value;
                Map segments;
                if (!str.isEmpty()) {
                    // Copies the inherited bindings so a binding added on this branch does not
                    // reach siblings tried after it fails; a null lastSegments is treated as
                    // empty.
                    HashMap hashMap = new HashMap<>(lastSegments != null ? lastSegments : Collections.emptyMap());
                    // The -1 limit keeps an empty trailing value, so a name bound to empty text
                    // still splits into two elements.
                    String[] split = str.split(separator, -1);
                    hashMap.put(split[0], split[1]);
                    segments = hashMap;
                } else {
                    segments = lastSegments;
                }
                int lastIndex = pathParts.size() - 1;
                boolean emptyReplacement = routeMatch.emptyReplacement;
                // Once the last part is consumed, this node's own entry decides the result; a node
                // without an entry leaves result null and the walk moves on. An empty replacement
                // descends instead, still on the same part.
                if (offset >= lastIndex && !emptyReplacement) {
                    int valueLengthPos = nextOffset + 1;
                    int entryLength = readUnsignedShort(valueLengthPos + 2, bytes);
                    if (entryLength > 0) {
                        DeepLinkEntry entry = readEntry(bytes, entryLength, readUnsignedShort(valueLengthPos, bytes) + valueStart);
                        if (entry == null) {
                            result = null;
                        } else {
                            result = new DeepLinkMatchResult(entry, Collections.singletonMap(nodeId, segments));
                        }
                    }
                } else {
                    int childOffset = readChildOffset(nextOffset);
                    if (childOffset != -1) {
                        // An empty replacement keeps the same part index; otherwise the children
                        // are matched against the next part.
                        int nextPartIndex = emptyReplacement ? offset : offset + 1;
                        int valueLengthPos = nextOffset + 1;
                        int entryStart = readUnsignedShort(valueLengthPos, bytes) + valueStart;
                        int childrenStart = readUnsignedShort(valueLengthPos + 2, bytes) + entryStart;
                        // The end of this node's children block becomes the sibling boundary for
                        // the recursive call.
                        result = matchPath(nodeId, pathParts, segments, nextPartIndex, childOffset,
                                readSiblingOffset(nextOffset) + childrenStart, sfMapping);
                    }
                }
            }
            if (result != null) {
                return result;
            }
            int valueLengthPos = nextOffset + 1;
            int entryStart = readUnsignedShort(valueLengthPos, bytes) + valueStart;
            int childrenStart = readUnsignedShort(valueLengthPos + 2, bytes) + entryStart;
            nextOffset = readSiblingOffset(nextOffset) + childrenStart;
            // Stopping on equality requires nodeOffset to be a real node boundary; reaching it
            // means every sibling failed and null is returned.
            if (nextOffset == nodeOffset) {
                nextOffset = -1;
            }
        } while (nextOffset != -1);
        return null;
    }
}
