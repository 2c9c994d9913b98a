package app.playlist.filter;

import app.settings.AnalyticsPrefs;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import prefs.store.CachedPreference;

/**
 * Stores user attributes as a map inside a preference.
 */
public final class UserAttributesStore {

    public final CachedPreference preference;

    public UserAttributesStore(AnalyticsPrefs prefs) {
        preference = prefs.userAttributes;
    }

    /**
     * Set boolean attribute value.
     *
     * @param key      attribute's key
     * @param value    value to set
     * @param expected if {@code value} is equal to this argument, the value is stored, otherwise the attribute
     *                 is removed from store.
     */
    public void setBoolean(String key, boolean value, boolean expected) {
        // For example, setBoolean("k", true, true) stores "true", while setBoolean("k", false,
        // true) removes "k".
        if (value == expected) {
            put(key, value ? "true" : "false");
        } else {
            remove(key);
        }
    }

    public void putOrRemove(String key, String value) {
        // A null or empty value removes the key, so an empty string is never stored.
        if (Strings.isNullOrEmpty(value)) {
            remove(key);
        } else {
            put(key, value);
        }
    }

    public void remove(String key) {
        CachedPreference pref = preference;
        ImmutableMap oldMap = (ImmutableMap) pref.get();

        // The size is only a capacity hint for the builder.
        ImmutableMap.Builder builder = ImmutableMap.builderWithExpectedSize(oldMap.size() + 1);

        // copy all old items except the key's one
        builder.putAll(Iterables.filter(oldMap.entrySet(), new ValueFilter(key, 0)));

        pref.set(builder.build());
    }

    public void put(String key, String value) {
        CachedPreference pref = preference;
        ImmutableMap oldMap = (ImmutableMap) pref.get();

        ImmutableMap.Builder builder = ImmutableMap.builderWithExpectedSize(oldMap.size() + 1);

        // copy all old items except the key's one
        builder.putAll(Iterables.filter(oldMap.entrySet(), new ValueFilter(key, 1)));
        // The old entry for key was filtered out above because ImmutableMap.Builder.build() throws
        // on duplicate keys.
        builder.put(key, value);
        pref.set(builder.build());
    }
}
