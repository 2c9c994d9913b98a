package routes;

/**
 * The flag byte of a route trie node. Bits 0x01, 0x02 and 0x04 give the part types the node
 * stands for (scheme, host, path segment); 0x08 marks a value holding a placeholder "{name}" and
 * 0x10 a configurable path segment "<name>". Only a literal value, neither of the two, has to be
 * as long as the path part it matches.
 */
public final class NodeFlags {

    public static final int PLACEHOLDER = 0x08;
    public static final int CONFIGURABLE_PATH_SEGMENT = 0x10;

    public final boolean containsPlaceholder;
    public final boolean configurablePathSegment;
    public final boolean exactLength;

    public NodeFlags(byte flags) {
        containsPlaceholder = (flags & PLACEHOLDER) != 0;
        configurablePathSegment = (flags & CONFIGURABLE_PATH_SEGMENT) != 0;
        exactLength = !containsPlaceholder && !configurablePathSegment;
    }
}
