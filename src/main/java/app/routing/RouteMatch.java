package app.routing;

/**
 * The result of matching one trie node against one path part: value holds the placeholder name
 * and its matched value joined by RouteTrie.separator, or is empty when the node matched without a
 * placeholder. emptyReplacement marks a configurable path segment replaced by nothing, which
 * matches without consuming the path part.
 */
public final class RouteMatch {

    public final String value;
    public final boolean emptyReplacement;

    public RouteMatch(String value, boolean emptyReplacement) {
        this.value = value;
        this.emptyReplacement = emptyReplacement;
    }
}
