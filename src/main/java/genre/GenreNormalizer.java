package genre;

import android.media.tv.TvContract;

import java.util.Locale;

/**
 * Maps a guide category to one of the canonical genres of the TV provider.
 */
public final class GenreNormalizer {

    private GenreNormalizer() {
    }

    /**
     * Upper-cases the text and joins its words with '_', so "Animal / Wildlife" and "life style"
     * become ANIMAL_WILDLIFE and LIFE_STYLE.
     *
     * @return the canonical genre, or {@code null} when the text names none
     */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        String genre = text.trim().toUpperCase(Locale.US).replaceAll("[^A-Z]+", "_");
        return TvContract.Programs.Genres.isCanonical(genre) ? genre : null;
    }
}
