package epg.program;

import genre.GenreIndex;
import genre.GenreNormalizer;

import sb.g0_2;
import sb.h1_2;
import sb.z_2;

public final class GenreMapper {

    public static z_2 mapGenres(GenreIndex index, z_2<String> genres) {
        // An empty input returns h1_2.e without consulting the index.
        if (genres.isEmpty()) {
            return h1_2.e;
        }

        if (index.getNames().isEmpty()) {
            // fallback if indexing of genres wasn't performed
            z_2.a_2 builder = z_2.x(genres.size());
            for (String item : genres) {
                String name = GenreNormalizer.normalize(item);
                if (name != null) {
                    builder.c(name);
                }
            }
            return builder.g();
        }

        // Each input is resolved through the index, in input order.
        g0_2.a_2 builder = g0_2.q(genres.size());
        for (int i = 0, size = genres.size(); i != size; ++i) {
            builder.g(index.resolve(genres.get(i)));
        }
        return builder.h().a();
    }

}
