package genres;

import android.os.Parcelable;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

/**
 * Which program genres each playlist group maps to. Groups without an entry have no genres.
 */
public abstract class GroupIndex implements Parcelable {

    /**
     * No group has genres.
     */
    public static final GroupExclusionChange EMPTY = new GroupExclusionChange(ImmutableMap.of());

    /**
     * Group name to its genres. Empty when no group has genres.
     */
    public abstract ImmutableMap<String, ImmutableSet<String>> getGroupGenres();

    /**
     * Genres of the group, or an empty set when the group has none.
     */
    public final ImmutableSet<String> genresOf(String group) {
        ImmutableSet<String> genres = getGroupGenres().get(group);
        return genres != null ? genres : ImmutableSet.of();
    }
}
