/*
 * Carries one parsed playlist header's attributes and its per-tag attribute map, set once in the
 * constructor and served through the M3uHeader getters.
 */
package entries;

import app.iptv.playlist.Headers;
import by.rennelor.playlist.m3u.M3uHeader;
import com.google.common.collect.ImmutableMap;

/**
 * The parsed playlist header: its attributes and its tag attributes by tag name.
 */
public final class M3uEntry extends M3uHeader {
    public final Headers attributes;
    public final ImmutableMap<String, Headers> attributeMap;

    public M3uEntry(Headers attributes, ImmutableMap<String, Headers> attributeMap) {
        this.attributes = attributes;
        this.attributeMap = attributeMap;
    }

    @Override
    public Headers getAttributes() {
        return attributes;
    }

    @Override
    public ImmutableMap<String, Headers> getAttributeMap() {
        return attributeMap;
    }

    /**
     * Only the attributes are printed; the tag map is left out, so equal strings can hide
     * different tag attributes.
     */
    @Override
    public String toString() {
        return "M3uEntry{attributes=" + attributes + "}";
    }
}
