/*
 * Turns one XMLTV programme into a ProgramFlagBase for a channel, mixing in per-channel overrides
 * and language preferences. Times are shifted by the override offset, and the title and
 * descriptions are assembled from localized values picked by LanguagePriority. Ratings, poster art
 * and genres are filled in after that. The two StringBuilder fields are scratch buffers shared
 * across calls and emptied after each one, so an instance must not serve concurrent calls.
 */
package epg.program;

import app.tvcontent.ProgramFlagBase;

import android.media.tv.TvContentRating;
import android.net.Uri;

import app.xmltv.LocalizedValue;
import app.xmltv.ProgramRating;

import app.util.StringUtils;

import by.rennelor.epg.xmltv.XmlTvProgram;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import device.BuildFlags;

import genre.GenreNormalizer;

import java.util.ArrayList;
import java.util.List;




/**
 * Extracts attributes from {@link XmlTvProgram} and initializes {@link ProgramFlagBase.WatchNextProgramBuilder}
 * Not thread-safe.
 */
public final class ProgramBuilder {

    // reusable builders
    public final StringBuilder shortDescriptionBuilder;
    /**
     * Receives the subtitle when it does not fit beside the title, then the description. It is
     * kept between calls only to reuse its capacity.
     */
    public final StringBuilder longDescriptionBuilder;

    /**
     * Title used when neither a title nor a subtitle yields any text.
     */
    public final String defaultTitle;

    public ProgramBuilder(String defaultTitle) {
        this.shortDescriptionBuilder = new StringBuilder(64);
        this.longDescriptionBuilder = new StringBuilder(256);

        this.defaultTitle = defaultTitle;
    }

    public final ProgramFlagBase buildProgram(
            long channelId,
            XmlTvProgram xmltvProgramme,
            ProgramOverrides overrides,
            LanguagePriority languagePriority) {
        ProgramFlagBase.WatchNextProgramBuilder builder = new ProgramFlagBase.WatchNextProgramBuilder();

        // The same offset moves both start and end, so the duration is kept; a shift of 3600000
        // moves a 20:00 start to 21:00.
        final long timeShift = overrides.getTimeShiftMs();

        builder.channelId = channelId;
        builder.startTimeUtcMillis = xmltvProgramme.startTimeUtcMs() + timeShift;
        builder.endTimeUtcMillis = xmltvProgramme.endTimeUtcMs() + timeShift;

        if (BuildFlags.SUPPORTS_RECORDING_PROHIBITED) {
            builder.recordingProhibited = overrides.isRecordingProhibited();
        }

        // The finally block empties both buffers even if a step throws, so the next call never
        // inherits leftover text.
        try {
            shortDescriptionBuilder.append(
                    Strings.nullToEmpty(StringUtils.unescapeHtml(0x02, languagePriority.pickPreferred(xmltvProgramme.titles()))));

            String subTitle = StringUtils.unescapeHtml(0x02, languagePriority.pickPreferred(xmltvProgramme.subTitles()));
            if (!Strings.isNullOrEmpty(subTitle)) {
                // The subtitle joins the title only if the two lengths sum to under 64, with the
                // separator not counted. A 50-char title and a 20-char subtitle sum to 70, so that
                // subtitle goes to the long description instead.
                if (shortDescriptionBuilder.length() + subTitle.length() < 64) {
                    shortDescriptionBuilder.append(". ").append(subTitle);
                } else {
                    longDescriptionBuilder.append(subTitle);
                }
            }
            builder.title = shortDescriptionBuilder.length() > 0 ? shortDescriptionBuilder.toString() : defaultTitle;

            String description = StringUtils.unescapeHtml(0x02, languagePriority.pickPreferred(xmltvProgramme
                    .descriptions()));
            if (!Strings.isNullOrEmpty(description)) {
                // ".\n" separates a subtitle moved here from the description that follows it.
                if (longDescriptionBuilder.length() > 0) {
                    longDescriptionBuilder.append(".\n");
                }
                longDescriptionBuilder.append(description);
            }

            String longDescr = longDescriptionBuilder.length() > 0 ? longDescriptionBuilder.toString() : null;

            // shortDescription gets the text cut to 256 chars with an ellipsis, or null.
            // longDescription is set only when the text exceeds 256 chars, so shorter text lives
            // in shortDescription alone.
            builder.shortDescription = org.apache.commons.lang3.StringUtils.abbreviate(longDescr, 256);
            builder.longDescription = longDescr == null || longDescr.length() <= 256 ? null : longDescr;
        } finally {
            shortDescriptionBuilder.setLength(0);
            longDescriptionBuilder.setLength(0);
        }

        List<ProgramRating> rating = xmltvProgramme.ratings();
        if (!rating.isEmpty()) {
            ArrayList<TvContentRating> contentRatings = new ArrayList<>(rating.size());
            for (ProgramRating r : rating) {
                // Only ratings in the com.android.tv system are kept; once any rating exists,
                // contentRatings is set even if none matched.
                if ("com.android.tv".equals(r.ratingSystem())) {
                    contentRatings.add(TvContentRating.unflattenFromString(r.ratingValue()));
                }
            }

            builder.contentRatings = ImmutableList.copyOf(contentRatings);
        }

        // The programme's own icon wins over the override poster art.
        Uri cover = xmltvProgramme.icon();
        if (cover == null) {
            cover = overrides.getPosterArt();
        }
        builder.posterArtUri = cover != null ? cover.toString() : null;

        final ImmutableList foundGenres;
        if (overrides.isUseCategoriesAsGenres()) {
            // use categories in addition to genres if present
            foundGenres = xmltvProgramme.categories();
        } else {
            foundGenres = ImmutableList.of();
        }

        final ImmutableList<String> overriddenGenres = overrides.getGenres();

        if (!foundGenres.isEmpty() || !overriddenGenres.isEmpty()) {
            ImmutableSet.Builder genresBuilder = ImmutableSet.builderWithExpectedSize(4);

            // Categories with no language, "en" or "eng" are normalized and added, and the set
            // drops duplicates.
            for (int i = 0, size = foundGenres.size(); i != size; ++i) {
                LocalizedValue genre = (LocalizedValue) foundGenres.get(i);
                String lang = genre.language();
                // useCategoriesAsGenres should work for either unspecified or english language only
                if (Strings.isNullOrEmpty(lang) || "en".equalsIgnoreCase(lang) || "eng".equalsIgnoreCase(lang)) {
                    // add UNIQUE items only
                    String normalized = GenreNormalizer.normalize(genre.value());
                    if (normalized != null) {
                        genresBuilder.add(normalized);
                    }
                }
            }

            // add overridden genres as well
            genresBuilder.addAll(overriddenGenres);

            // When neither categories nor override genres exist, canonicalGenres stays unset.
            builder.canonicalGenres = genresBuilder.build().asList();
        }

        return (ProgramFlagBase) builder.build();
    }
}
