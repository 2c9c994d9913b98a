/*
 * Lower-cases a group name and returns the genre of the first key in WORDS that appears anywhere
 * in it as a substring. ImmutableMap keeps insertion order, so the table's order is the priority:
 * "Kids Movies" matches "kid" before "movie" and gives FAMILY_KIDS.
 */
package genres;

import com.google.common.collect.ImmutableMap;

import java.util.Locale;
import java.util.Map;

/**
 * Guesses a genre key (one of PlaylistGroupsFragment.GENRE_KEYS) from a playlist group name by
 * the words it contains. The first matching word in table order wins.
 */
public final class GenreMapping {

    /**
     * Keys match inside longer words, so "Wildlife HD" gives LIFE_STYLE through "life", and
     * "Documentary" gives EDUCATION through "document". Placing a key earlier raises its priority.
     */
    public static final ImmutableMap<String, String> WORDS = ImmutableMap.<String, String>builder()
            .put("kid", "FAMILY_KIDS")
            .put("child", "FAMILY_KIDS")
            .put("cartoon", "FAMILY_KIDS")
            .put("family", "FAMILY_KIDS")
            .put("sport", "SPORTS")
            .put("shop", "SHOPPING")
            .put("movie", "MOVIES")
            .put("film", "MOVIES")
            .put("cinema", "MOVIES")
            .put("comedy", "COMEDY")
            .put("humor", "COMEDY")
            .put("travel", "TRAVEL")
            .put("drama", "DRAMA")
            .put("series", "DRAMA")
            .put("education", "EDUCATION")
            .put("document", "EDUCATION")
            .put("animal", "ANIMAL_WILDLIFE")
            .put("nature", "ANIMAL_WILDLIFE")
            .put("news", "NEWS")
            .put("gaming", "GAMING")
            .put("game", "GAMING")
            .put("arts", "ARTS")
            .put("culture", "ARTS")
            .put("entertainment", "ENTERTAINMENT")
            .put("life", "LIFE_STYLE")
            .put("music", "MUSIC")
            .put("premier", "PREMIER")
            .put("tech", "TECH_SCIENCE")
            .put("science", "TECH_SCIENCE")
            .build();

    /**
     * Returns null when the name is null or no word matches.
     */
    public static String genreFor(String group) {
        if (group == null) {
            return null;
        }
        // Locale.ROOT keeps lower-casing independent of the device locale, so keys match the same
        // way everywhere.
        String name = group.toLowerCase(Locale.ROOT);
        for (Map.Entry<String, String> word : WORDS.entrySet()) {
            if (name.contains(word.getKey())) {
                return word.getValue();
            }
        }
        // Reached when no key matched, e.g. "HD Channels".
        return null;
    }

    private GenreMapping() {
    }
}
