/*
 * Holds an element's attributes in two forms: a flat list of alternating names and values, and a
 * map from tag name to such lists. The Builder keeps each form either as a finished immutable
 * value or as a mutable builder. getAttributeBuilders turns a copied attributeMap into mutable
 * per-tag builders, and build turns whatever builders were used back into immutable values,
 * defaulting to empty ones.
 */
package by.rennelor.playlist.m3u;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.iptv.playlist.Headers;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

public abstract class M3uElement {

    public abstract Headers getAttributes();

    /**
     * Walks the pairs from the last one back and stops at the first case-insensitive name match,
     * so a repeated name yields its last value: pairs a=1, A=2 give "2" for "a". Returns null when
     * nothing matches.
     */
    public final String getAttribute(String name) {
        String value = null;

        String[] nameValue = getAttributes().namesAndValues;
        for (int i = nameValue.length - 2; i >= 0; i -= 2) {
            if (name.equalsIgnoreCase(nameValue[i])) {
                value = nameValue[i + 1];
                break;
            }
        }

        return value;
    }

    public abstract ImmutableMap<String, Headers> getAttributeMap();

    public abstract static class Builder<TBuilder extends Builder<?>> {

        public Headers attributes;
        public Headers.Builder attributesBuilder;
        public ImmutableMap<String, Headers> attributeMap;

        public LinkedHashMap<String, Headers.Builder> attributeBuilders;

        public Builder() { }

        public Builder(M3uElement other) {
            attributes = other.getAttributes();
            attributeMap = other.getAttributeMap();
        }

        // universal attribute bag
        public final LinkedHashMap<String, Headers.Builder> getAttributeBuilders() {
            if (attributeBuilders == null) {
                attributeBuilders = new LinkedHashMap<>();
            }

            // Each call that finds attributeMap set copies its entries into fresh mutable
            // builders, replacing any builder with the same tag name, then clears attributeMap so
            // both forms are not kept at once.
            if (attributeMap != null) {
                Iterator<Map.Entry<String, Headers>> iterator = attributeMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Headers> entry = iterator.next();
                    Headers.Builder attrsBld = new Headers.Builder();
                    Collections.addAll(attrsBld.namesAndValues, entry.getValue().namesAndValues);
                    attributeBuilders.put(entry.getKey(), attrsBld);
                }

                attributeMap = null;
            }

            return attributeBuilders;
        }

        public final void build() {
            // attributesBuilder takes precedence over attributes, and an element with neither gets
            // Headers.EMPTY.
            if (attributesBuilder != null) {
                String[] newList = (String[]) attributesBuilder.namesAndValues.toArray(new String[0]);
                attributes = new Headers(newList);
            } else if (attributes == null) {
                attributes = Headers.EMPTY;
            }

            // universal map
            if (attributeBuilders != null) {
                // Holds because getAttributeBuilders clears attributeMap. A second build() with no
                // getAttributeBuilders() call in between fails here, since the first build left
                // attributeMap set.
                Preconditions.checkState(attributeMap == null);

                // Entries are copied in the LinkedHashMap's insertion order, which the
                // ImmutableMap keeps.
                ImmutableMap.Builder<String, Headers> mapBuilder = ImmutableMap.builderWithExpectedSize(attributeBuilders.size());
                for (Map.Entry<String, Headers.Builder> entry : attributeBuilders.entrySet()) {
                    String[] newList = (String[]) entry.getValue().namesAndValues.toArray(new String[0]);
                    mapBuilder.put(entry.getKey(), new Headers(newList));
                }
                attributeMap = mapBuilder.build();
            } else if (attributeMap == null) {
                attributeMap = ImmutableMap.of();
            }
        }
    }
}
