/*
 * Holds a catalogue as a tree of entries that is read and parsed on first request and then reused.
 * The constructor wraps a CatalogueLoader in a Dagger lazy, so the source is not opened until
 * root.get() is first called. parseEntry turns one JSON object into an EntryValue. It recurses
 * through "next" for child entries and hands each "epg" object to EpgSection2.parseSection.
 * findByPath walks the tree by name: the first path element must match the root, and each later
 * element selects a child of the previous match. Entry.localize picks a per-language name or note
 * for the device locale.
 */
package app.epg2;

import work.impl.MiscUtils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.Nullable;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import dagger.Lazy;
import dagger.internal.DoubleCheck;

import app.util.StringUtils;



/**
 * Provides EPGs & directories catalogue from {@link app.setup.SetupCatalogueLoader},
 * parsed from JSON on first use and kept in memory as a tree of entries.
 */
public final class Catalogue {

    /**
     * Shared with CatalogueLoader, which logs its load and parse failures through it.
     */
    public static final Logger LOG = LoggerFactory.getLogger("Catalogue");

    /**
     * Holds null after a failed load, because CatalogueLoader returns null on any error.
     */
    public final Lazy<Entry> root;

    public Catalogue(Callable<InputStream> source) {
        // DoubleCheck.lazy runs the loader on the first get() and keeps its result for later
        // calls.
        root = DoubleCheck.lazy(new CatalogueLoader(source));
    }

    /**
     * Linear scan that returns the first child whose name equals label, so with duplicate names
     * the earlier entry wins; null when none matches. label must be non-null because equals is
     * called on it.
     */
    @Nullable
    public static Entry findChild(ImmutableList<Entry> items, String label) {
        for (Entry child : items) {
            if (label.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Resolves epgIndex from position path downward: each step finds one child by name and then
     * descends into that child's children. For [Root, News, Local] with path 1, it finds News
     * among items, then Local among the children of News, and returns Local. A missing name at any
     * depth returns null.
     */
    @Nullable
    public static Entry findByPathFrom(ImmutableList<Entry> items, List<String> epgIndex, int path) {

        // path must index an element of epgIndex, otherwise Guava throws IllegalArgumentException;
        // findByPath starts at 1 after matching the root.
        Preconditions.checkArgument(path >= 0 && path < epgIndex.size());

        Entry curNode = findChild(items, epgIndex.get(path));
        int nextPath = path + 1;
        // Recursion stops either on a miss or once the last path element has been matched.
        if (curNode != null && nextPath < epgIndex.size()) {
            return findByPathFrom(curNode.getChildren(), epgIndex, nextPath);
        }
        return curNode;
    }

    /**
     * Builds one EntryValue by handling each key on its own, so key order does not matter. Nested
     * "next" entries are parsed by recursion, so nesting depth equals recursion depth. A value of
     * the wrong type makes the org.json getter throw JSONException.
     */
    public static EntryValue parseEntry(JSONObject json) throws JSONException {
        // These defaults give entries without "next" or "epg" empty lists.
        ImmutableList children = ImmutableList.of();
        ImmutableList epgs = ImmutableList.of();
        ImmutableMap.Builder<String, String> namesLocalized = ImmutableMap.builderWithExpectedSize(4);
        ImmutableMap.Builder<String, String> notesLocalized = ImmutableMap.builderWithExpectedSize(4);
        String name = null;
        String note = null;
        Uri playlist = null;

        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if ("name".equals(key)) {
                name = json.getString(key);
                continue;
            }
            // Runs after the exact "name" test, so only suffixed keys get here; for example,
            // name_fr is stored under fr, the form localize matches against.
            if (key.startsWith("name")) {
                // The language follows the prefix and a one-character separator.
                namesLocalized.put(key.substring(5), json.getString(key));
                continue;
            }
            if ("note".equals(key)) {
                note = json.getString("note");
                continue;
            }
            // Same scheme as names: note_fr is stored under fr.
            if (key.startsWith("note")) {
                notesLocalized.put(key.substring(5), json.getString(key));
                continue;
            }
            if ("playlist".equals(key)) {
                // Uri.parse does not validate, so a malformed string still yields a Uri rather
                // than an error.
                playlist = Uri.parse(json.getString(key));
                continue;
            }
            if ("epg".equals(key)) {
                // 'epg' is either an array of sections or a single section object.
                JSONArray array = json.optJSONArray(key);
                // Each array element must itself be an object, or getJSONObject throws
                // JSONException.
                if (array != null) {
                    ImmutableList.Builder<EpgSection2> builder = ImmutableList.builderWithExpectedSize(array.length());
                    for (int i = 0, length = array.length(); i < length; i++) {
                        builder.add(EpgSection2.parseSection(array.getJSONObject(i)));
                    }
                    ImmutableList<EpgSection2> parsed = builder.build();
                    // An empty array leaves epgs at the empty default.
                    if (!parsed.isEmpty()) {
                        epgs = parsed;
                    }
                    continue;
                }
                JSONObject object = json.optJSONObject(key);
                // A value that is neither an array nor an object, such as a string or number, is
                // rejected.
                if (object == null) {
                    throw new JSONException("Incorrect type for 'epg'");
                }
                epgs = ImmutableList.of(EpgSection2.parseSection(object));
                continue;
            }
            if ("next".equals(key)) {
                // getJSONArray throws JSONException when "next" is not an array; each element is
                // parsed as a complete entry.
                JSONArray array = json.getJSONArray("next");
                if (array.length() == 0) {
                    children = ImmutableList.of();
                } else {
                    ImmutableList.Builder<Entry> builder = ImmutableList.builderWithExpectedSize(array.length());
                    for (int i = 0, length = array.length(); i < length; i++) {
                        builder.add(parseEntry(array.getJSONObject(i)));
                    }
                    children = builder.build();
                }
                continue;
            }
            // Unknown keys are only logged, so extra fields never fail the parse.
            LOG.warn("Unknown key in json: [{}]. Ignore.", key);
        }

        // Guava's build() rejects duplicate keys, so two localized keys that reduce to the same
        // language, such as name_de and name-de, throw IllegalArgumentException here.
        ImmutableMap<String, String> names = namesLocalized.build();
        ImmutableMap<String, String> notes = notesLocalized.build();
        // An object without "name" ends in IllegalStateException rather than JSONException;
        // CatalogueLoader catches that in its general Exception branch.
        if (name != null && children != null && epgs != null) {
            return new EntryValue(name, names, note, notes, children, playlist, epgs);
        }
        StringBuilder missing = new StringBuilder();
        if (name == null) {
            missing.append(" name");
        }
        if (children == null) {
            missing.append(" children");
        }
        if (epgs == null) {
            missing.append(" epgs");
        }
        throw new IllegalStateException(MiscUtils.concatBuilder("Missing required properties:", missing));
    }

    /**
     * Returns null if the catalogue failed to load, if the first element is not the root's name,
     * or if a later element has no matching child.
     */
    @Nullable
    public final Entry findByPath(List<String> epgIndex) {
        Entry root = this.root.get();

        if (root == null) {
            return null;
        }

        // An empty path addresses the root itself.
        if (epgIndex == null || epgIndex.isEmpty()) {
            return root;
        }

        // For example, [Root] returns the root itself, [Root, Sports] searches the root's children
        // from index 1, and [Other, Sports] returns null without descending.
        boolean valid = epgIndex.get(0).equals(root.getName());
        return valid
                ? (epgIndex.size() == 1) ? root : findByPathFrom(root.getChildren(), epgIndex, 1)
                : null;
    }

    /**
     * Catalogue entry with optional children, playlist and EPGs.
     */
    public abstract static class Entry {
        /**
         * Selects name or note based on user's device preferred locale.
         *
         * @param localized optional localized values. can be empty.
         * @param fallback  default value.
         * @return localized value.
         */
        public static String localize(
                Context context,
                ImmutableMap<String, String> localized,
                String fallback) {
            // A null map goes straight to fallback.
            if (localized != null) {
                ImmutableSet<String> languages = localized.keySet();
                ImmutableList<String> locales = languages.asList();
                Locale preferredLang;
                // On API 24 and later, the whole locale preference list is matched against the
                // available language keys.
                if (Build.VERSION.SDK_INT >= 24) {
                    preferredLang = context.getResources().getConfiguration().getLocales()
                            .getFirstMatch(locales.toArray(StringUtils.EMPTY_STRINGS));
                } else {
                    // Older releases expose only the primary locale.
                    preferredLang = context.getResources().getConfiguration().locale;
                }
                // Only a language that has a localized value counts as a match.
                if (preferredLang != null && !locales.contains(preferredLang.getLanguage())) {
                    preferredLang = null;
                }
                // Example: with keys {de, fr} and device locales [fr-FR, en-US], the fr value is
                // returned; with only [en-US], no key matches and fallback is returned. Keys must
                // be bare language codes, because getLanguage() carries no region.
                if (preferredLang != null) {
                    return localized.get(preferredLang.getLanguage());
                }
            }
            return fallback;
        }

        /**
         * @return Localized name or already provided default name if none
         */
        public final String getLocalizedName(Context context) {
            // Falls back to the plain name when no localized name fits the device locale.
            return localize(context, getNamesLocalized(), getName());
        }

        /**
         * List of children entries. May be empty.
         */
        public abstract ImmutableList<Entry> getChildren();

        /**
         * List of epgs for this entry
         */
        public abstract ImmutableList<EpgSection2> getEpgSections();

        /**
         * Required: parseEntry refuses entries without it, and path lookup compares against it.
         */
        public abstract String getName();

        /**
         * Map of languages to human-readable name.
         */
        public abstract ImmutableMap<String, String> getNamesLocalized();

        /**
         * Entry note text.
         */
        @Nullable
        public abstract String getNote();

        /**
         * Keyed by language like the names; passed to localize with getNote() as the fallback.
         */
        public abstract ImmutableMap<String, String> getNotesLocalized();

        /**
         * Playlist of this entry. May be NULL.
         */
        @Nullable
        public abstract Uri getPlaylist();
    }
}
