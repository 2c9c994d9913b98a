/*
 * Maps raw genre strings to genre names. It goes through a GroupIndex when that index holds group
 * genres, and through GenreNormalizer alone when it does not.
 */
package epg.program;

import genres.GroupIndex;
import genre.GenreNormalizer;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

public final class GenreMapper {

    public static ImmutableList mapGenres(GroupIndex index, ImmutableList<String> genres) {
        // An empty input returns ImmutableList.of() without consulting the index.
        if (genres.isEmpty()) {
            return ImmutableList.of();
        }

        // Fallback path: each genre is normalized on its own and null results are dropped, while
        // duplicates and input order are kept.
        if (index.getGroupGenres().isEmpty()) {
            // fallback if indexing of genres wasn't performed
            ImmutableList.Builder builder = ImmutableList.builderWithExpectedSize(genres.size());
            for (String item : genres) {
                String name = GenreNormalizer.normalize(item);
                if (name != null) {
                    builder.add(name);
                }
            }
            return builder.build();
        }

        // Indexed path: the genres of every input are merged into a set, so duplicates collapse
        // while first-seen order stays.
        ImmutableSet.Builder builder = ImmutableSet.builderWithExpectedSize(genres.size());
        for (int i = 0, size = genres.size(); i != size; ++i) {
            builder.addAll(index.genresOf(genres.get(i)));
        }
        return builder.build().asList();
    }

}
