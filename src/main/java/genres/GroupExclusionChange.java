/*
 * Holds the group-to-genres map as an immutable value whose equality and hashing follow the map's
 * contents. writeToParcel and CREATOR mirror each other, so a parceled index reads back equal to
 * the one written.
 */
package genres;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Map;

/**
 * The group to genres index as a value. Parcel format: the number of groups, then each group name
 * followed by its genres as a string list.
 */
public final class GroupExclusionChange extends GroupIndex {

    public final ImmutableMap<String, ImmutableSet<String>> groupGenres;

    @SuppressWarnings("unchecked")
    public GroupExclusionChange(ImmutableMap groupGenres) {
        // Rejecting null here keeps getGroupGenres non-null, which genresOf relies on.
        if (groupGenres == null) {
            throw new NullPointerException("Null groupGenres");
        }
        this.groupGenres = groupGenres;
    }

    @Override
    public final ImmutableMap<String, ImmutableSet<String>> getGroupGenres() {
        return groupGenres;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any GroupIndex subclass compares equal when its map has the same entries; ImmutableMap
        // equality ignores entry order.
        if (o instanceof GroupIndex) {
            return groupGenres.equals(((GroupIndex) o).getGroupGenres());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Derived only from the map, so indexes that are equal give equal hashes.
        return groupGenres.hashCode() ^ 1000003;
    }

    @Override
    public final String toString() {
        return "GroupIndex{groupGenres=" + groupGenres + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupGenres.size());
        for (Map.Entry<String, ImmutableSet<String>> entry : groupGenres.entrySet()) {
            dest.writeString(entry.getKey());
            // asList keeps the set's iteration order, so genres read back in the order they were
            // written.
            dest.writeStringList(entry.getValue().asList());
        }
    }

    public static final Parcelable.Creator<GroupExclusionChange> CREATOR = new Parcelable.Creator<GroupExclusionChange>() {
        @Override
        public GroupExclusionChange createFromParcel(Parcel source) {
            int size = source.readInt();
            ImmutableMap.Builder<String, ImmutableSet<String>> builder = ImmutableMap.builderWithExpectedSize(size);
            // Reads exactly as many groups as were written, each name before its list; changing
            // the order on either side breaks reading.
            for (int i = 0; i != size; ++i) {
                String group = source.readString();
                ArrayList<String> genres = new ArrayList<>();
                source.readStringList(genres);
                // copyOf drops repeated genres, and a group name seen twice would make build throw
                // IllegalArgumentException.
                builder.put(group, ImmutableSet.copyOf(genres));
            }
            return new GroupExclusionChange(builder.build());
        }

        @Override
        public GroupExclusionChange[] newArray(int size) {
            return new GroupExclusionChange[size];
        }
    };
}
