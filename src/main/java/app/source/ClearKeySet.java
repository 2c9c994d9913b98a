/*
 * Holds a ClearKey key set as a value object: the list of key maps and a session type that may be
 * null.
 */
package app.source;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import by.rennelor.iptv4atv.player.source.ClearKeyLocalResponse;

/**
 * A ClearKey key set: the keys ("kty", "kid", "k") and the session type.
 */
public final class ClearKeySet extends ClearKeyLocalResponse {

    public final ImmutableList<ImmutableMap<String, String>> keys;
    public final String type;

    public ClearKeySet(ImmutableList<ImmutableMap<String, String>> keys, String type) {
        // Keys are required, while type may be null; equals, hashCode and toString all handle a
        // null type.
        if (keys == null) {
            throw new NullPointerException("Null keys");
        }
        this.keys = keys;
        this.type = type;
    }

    @Override
    public final ImmutableList<ImmutableMap<String, String>> getKeys() {
        return keys;
    }

    @Override
    public final String getType() {
        return type;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any ClearKeyLocalResponse can compare equal, because the check reads its getters rather
        // than requiring a ClearKeySet.
        if (!(o instanceof ClearKeyLocalResponse)) {
            return false;
        }
        ClearKeyLocalResponse that = (ClearKeyLocalResponse) o;
        return keys.equals(that.getKeys()) && (type == null ? that.getType() == null : type.equals(that.getType()));
    }

    @Override
    public final int hashCode() {
        // The keys' hash is multiplied by 1000003 and XORed with the type's hash, and a null type
        // adds 0. For example, keys hashing to 1 with a null type give 1000003.
        return (keys.hashCode() * 1000003) ^ (type == null ? 0 : type.hashCode());
    }

    @Override
    public final String toString() {
        return "ClearKeyLocalResponse{keys=" + keys + ", type=" + type + "}";
    }
}
