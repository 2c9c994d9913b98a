/*
 * Maps TV programs between provider rows and objects: projection fixes the column order,
 * populateFromCursor reads a row into a ProgramBuilder, and fillContentValues writes a program
 * back using matching encodings for ratings and genres. ProgramBuilder holds values whose -1 or
 * empty defaults mean unset, and validates them before a subclass builds the object.
 * StartTimeComparator orders programs by start time, and isSameContent compares their content
 * fields. Preview extends the projection, the values and the builder.
 */
package app.tvcontent;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContentRating;
import android.text.TextUtils;

import app.media.TimeWindow;

import app.util.StringUtils;

import app.tvplayer.ByteBufferList;

import java.lang.reflect.Array;
import java.util.ArrayList;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;


public abstract class Program implements TimeWindow {

    public static final String[] projection;

    static {
        String[] columns = {
                "_id",
                "channel_id",
                "title",
                "short_description",
                "long_description",
                "content_rating",
                "canonical_genre",
                "poster_art_uri"
        };
        // Only the first two entries of TimeWindow.TIME_KEYS are copied, into slots 8 and 9.
        String[] timeKeys = TimeWindow.TIME_KEYS;
        // The projection is the eight program columns followed by the two time keys, 10 in all.
        // populateFromCursor depends on this exact order.
        String[] all = (String[]) Array.newInstance(String.class, 10);
        System.arraycopy(columns, 0, all, 0, 8);
        System.arraycopy(timeKeys, 0, all, 8, 2);
        projection = all;
    }

    /** Reads the columns of {@link #projection} in order into the builder. */
    public static void populateFromCursor(ProgramBuilder<?, ?> builder, Cursor cursor, ByteBufferList columns) {
        // Every column takes one nextIndex call even when its value is null, so the reads stay
        // aligned with projection; skipping a call would shift all the later fields.
        builder.id = cursor.getLong(columns.nextIndex());
        builder.channelId = cursor.getLong(columns.nextIndex());

        int titleIndex = columns.nextIndex();
        // A null column keeps the builder's default, which is null here and -1 or an empty list
        // for the fields below.
        if (!cursor.isNull(titleIndex)) {
            builder.title = cursor.getString(titleIndex);
        }

        int shortDescriptionIndex = columns.nextIndex();
        if (!cursor.isNull(shortDescriptionIndex)) {
            builder.shortDescription = cursor.getString(shortDescriptionIndex);
        }

        int longDescriptionIndex = columns.nextIndex();
        if (!cursor.isNull(longDescriptionIndex)) {
            builder.longDescription = cursor.getString(longDescriptionIndex);
        }

        int contentRatingIndex = columns.nextIndex();
        if (!cursor.isNull(contentRatingIndex)) {
            String flattened = cursor.getString(contentRatingIndex);
            ImmutableList ratings;
            // An empty string gives an empty list; otherwise the text is split on commas along
            // with any whitespace around them, so "a , b" yields two parts, and each part is
            // unflattened into a rating.
            if (TextUtils.isEmpty(flattened)) {
                ratings = ImmutableList.of();
            } else {
                String[] parts = flattened.split("\\s*,\\s*");
                ImmutableList.Builder ratingsBuilder = new ImmutableList.Builder<>();
                for (String part : parts) {
                    ratingsBuilder.add(TvContentRating.unflattenFromString(part));
                }
                ratings = ratingsBuilder.build();
            }
            builder.contentRatings = ImmutableList.copyOf(ratings);
        }

        int genreIndex = columns.nextIndex();
        if (!cursor.isNull(genreIndex)) {
            String encoded = cursor.getString(genreIndex);
            String[] genres;
            // An empty string yields no genres, and a value with no comma and no double quote is
            // taken as one genre, trimmed.
            if (TextUtils.isEmpty(encoded)) {
                genres = new String[0];
            } else if (encoded.indexOf(',') == -1 && encoded.indexOf('"') == -1) {
                genres = new String[]{encoded.trim()};
            } else {
                // genres are separated by commas; a double quote escapes the next character
                StringBuilder current = new StringBuilder();
                ArrayList<String> list = new ArrayList<>();
                int length = encoded.length();
                boolean escaped = false;
                // An unescaped quote is dropped and makes the next character literal, an unescaped
                // comma ends the current genre, and any other character is appended. For A",B,C
                // the genres are A,B and C; two quotes in a row give one literal quote, and a lone
                // trailing quote is dropped.
                for (int index = 0; index < length; index++) {
                    char ch = encoded.charAt(index);
                    if (ch != '"') {
                        if (ch == ',' && !escaped) {
                            String genre = current.toString().trim();
                            // Genres are trimmed, and blank ones, such as the empty middle of
                            // A,,B, are skipped.
                            if (genre.length() > 0) {
                                list.add(genre);
                            }
                            current = new StringBuilder();
                            continue;
                        }
                    } else if (!escaped) {
                        escaped = true;
                        continue;
                    }
                    current.append(ch);
                    escaped = false;
                }
                String genre = current.toString().trim();
                if (genre.length() > 0) {
                    list.add(genre);
                }
                genres = list.toArray(new String[list.size()]);
            }
            // An empty result keeps the builder's default empty list.
            if (genres != null && genres.length != 0) {
                builder.canonicalGenres = ImmutableList.copyOf(genres);
            }
        }

        int posterArtIndex = columns.nextIndex();
        if (!cursor.isNull(posterArtIndex)) {
            builder.posterArtUri = cursor.getString(posterArtIndex);
        }

        // The two time columns come from TimeWindow.TIME_KEYS and are read last, where the
        // projection places them.
        int startTimeIndex = columns.nextIndex();
        if (!cursor.isNull(startTimeIndex)) {
            builder.startTimeUtcMillis = cursor.getLong(startTimeIndex);
        }

        int endTimeIndex = columns.nextIndex();
        if (!cursor.isNull(endTimeIndex)) {
            builder.endTimeUtcMillis = cursor.getLong(endTimeIndex);
        }
    }

    /**
     * Writes every base column except _id, reversing populateFromCursor: empty strings become
     * null, and the lists use the same comma encodings that it parses.
     */
    public void fillContentValues(ContentValues values) {
        values.put("channel_id", getChannelId());

        String title = getTitle();
        values.put("title", StringUtils.isNullOrEmpty(title) ? null : title);

        String shortDescription = getShortDescription();
        values.put("short_description", StringUtils.isNullOrEmpty(shortDescription) ? null : shortDescription);

        String longDescription = getLongDescription();
        values.put("long_description", StringUtils.isNullOrEmpty(longDescription) ? null : longDescription);

        ImmutableList<TvContentRating> contentRatings = getContentRatings();
        String contentRating;
        // An empty rating list is stored as null, which populateFromCursor leaves as the default
        // empty list.
        if (contentRatings.isEmpty()) {
            contentRating = null;
        } else {
            ArrayList<String> flattened = new ArrayList<>(contentRatings.size());
            for (TvContentRating rating : contentRatings) {
                flattened.add(rating.flattenToString());
            }
            // Joined with a bare comma, which populateFromCursor splits back apart.
            contentRating = TextUtils.join(",", flattened);
        }
        values.put("content_rating", contentRating);

        ImmutableList<String> canonicalGenres = getCanonicalGenres();
        String[] genres;
        if (canonicalGenres.isEmpty()) {
            genres = null;
        } else {
            genres = canonicalGenres.toArray(new String[0]);
        }
        String canonicalGenre = null;
        // For example, the genres A,B and C are written as A",B,C, which populateFromCursor splits
        // back into the same two genres.
        if (genres != null) {
            // commas and double quotes inside a genre are escaped with a double quote
            StringBuilder encoded = new StringBuilder();
            String separator = "";
            for (String genre : genres) {
                encoded.append(separator);
                StringBuilder escaped = new StringBuilder();
                int length = genre.length();
                for (int index = 0; index < length; index++) {
                    char ch = genre.charAt(index);
                    if (ch == '"' || ch == ',') {
                        escaped.append('"');
                    }
                    escaped.append(ch);
                }
                encoded.append(escaped.toString());
                separator = ",";
            }
            canonicalGenre = encoded.toString();
        }
        values.put("canonical_genre", canonicalGenre);

        // The poster URI is stored as given, including an empty string.
        values.put("poster_art_uri", getPosterArtUri());

        // An unset time of -1 leaves its key out of the values entirely, instead of storing -1 or
        // null.
        long startTime = getStartTimeUtcMillis();
        if (startTime != -1) {
            values.put("start_time_utc_millis", startTime);
        }

        long endTime = getEndTimeUtcMillis();
        if (endTime != -1) {
            values.put("end_time_utc_millis", endTime);
        }
    }

    public abstract ContentValues toContentValues();

    /** Returns the ID, or {@code -1} if none is set. */
    public abstract long getId();

    public abstract long getChannelId();

    public abstract String getTitle();

    public abstract String getShortDescription();

    public abstract String getLongDescription();

    public abstract ImmutableList<TvContentRating> getContentRatings();

    public abstract ImmutableList<String> getCanonicalGenres();

    public abstract String getPosterArtUri();

    /**
     * Builder whose public fields callers set directly; TBuilder is the concrete builder type and
     * T is the program it produces.
     */
    public static abstract class ProgramBuilder<TBuilder extends ProgramBuilder<?, ?>, T extends Program> {

        /**
         * -1 marks an unset id, channel or time, while the rating and genre lists start out empty.
         */
        public long id = -1;
        public long channelId = -1;
        public String title;
        public String shortDescription;
        public String longDescription;
        public ImmutableList<TvContentRating> contentRatings = ImmutableList.of();
        public ImmutableList<String> canonicalGenres = ImmutableList.of();
        public String posterArtUri;
        public long startTimeUtcMillis = -1;
        public long endTimeUtcMillis = -1;

        public ProgramBuilder() {
        }

        /**
         * Copies every field from an existing program so that it can be changed and rebuilt; the
         * copied lists are the program's own immutable lists.
         */
        public ProgramBuilder(Program existingInstance) {
            this.id = existingInstance.getId();
            this.channelId = existingInstance.getChannelId();
            this.title = existingInstance.getTitle();
            this.shortDescription = existingInstance.getShortDescription();
            this.longDescription = existingInstance.getLongDescription();
            this.startTimeUtcMillis = existingInstance.getStartTimeUtcMillis();
            this.endTimeUtcMillis = existingInstance.getEndTimeUtcMillis();
            this.contentRatings = existingInstance.getContentRatings();
            this.canonicalGenres = existingInstance.getCanonicalGenres();
            this.posterArtUri = existingInstance.getPosterArtUri();
            this.startTimeUtcMillis = existingInstance.getStartTimeUtcMillis();
            this.endTimeUtcMillis = existingInstance.getEndTimeUtcMillis();
        }

        /**
         * Validation always runs before buildInternal, so a subclass only sees values that passed
         * validateRequired and the time check it calls.
         */
        public final T build() {
            validateRequired();
            return buildInternal();
        }

        public abstract T buildInternal();

        /**
         * Collects every missing name before throwing, so with channelId -1 and an empty title the
         * message is Missing required properties: channelId title.
         */
        public void validateRequired() {
            String missing = "";
            if (channelId == -1) {
                missing += " channelId";
            }
            if (StringUtils.isNullOrEmpty(title)) {
                missing += " title";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }

            validateTimes();
        }

        /**
         * Both times must be set, and start may equal end but not exceed it; start 2000 with end
         * 1000 throws with the message start=2000end=1000.
         */
        public void validateTimes() {
            String missing = "";
            if (startTimeUtcMillis == -1) {
                missing += " startTimeUtcMs";
            }
            if (endTimeUtcMillis == -1) {
                missing += " endTimeUtcMs";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }

            if (startTimeUtcMillis > endTimeUtcMillis) {
                throw new IllegalStateException("start=" + startTimeUtcMillis + "end=" + endTimeUtcMillis);
            }
        }
    }

    /**
     * Sorts by ascending start time, so an unset start of -1 comes before any real time. Comparing
     * with < and > instead of subtracting keeps the result from overflowing an int.
     */
    public static final class StartTimeComparator extends Ordering<Program> {

        @Override
        public int compare(Program lhs, Program rhs) {
            long left = lhs.getStartTimeUtcMillis();
            long right = rhs.getStartTimeUtcMillis();
            return left < right ? -1 : (left > right ? 1 : 0);
        }
    }

    /**
     * Ignores id and channel id, and a null input returns false through the instanceof check.
     * Times must match exactly before the content fields are compared.
     */
    public boolean isSameContent(Program input) {
        if (input == this) {
            return true;
        }

        if (input instanceof Program) {
            if (this != input) {
                if (this.getStartTimeUtcMillis() != input.getStartTimeUtcMillis()
                        || this.getEndTimeUtcMillis() != input.getEndTimeUtcMillis()) {
                    return false;
                }
            }

            // The title of this program is dereferenced, so it must be non-null; the other strings
            // are compared null-safely with TextUtils.equals, and ratings and genres must match in
            // the same order.
            return (this.getTitle().equals(input.getTitle()))
                    && TextUtils.equals(this.getShortDescription(), input.getShortDescription())
                    && TextUtils.equals(this.getLongDescription(), input.getLongDescription())
                    && (this.getContentRatings().equals(input.getContentRatings()))
                    && (this.getCanonicalGenres().equals(input.getCanonicalGenres()))
                    && TextUtils.equals(this.getPosterArtUri(), input.getPosterArtUri());
        }

        return false;
    }

    /**
     * Optional fields are left out when empty, while both times are always printed, as -1 when
     * unset.
     */
    @Override
    public String toString() {
        String shortDescription = getShortDescription();
        String longDescription = getLongDescription();
        ImmutableList<TvContentRating> contentRatings = getContentRatings();
        ImmutableList<String> canonicalGenres = getCanonicalGenres();
        String posterArtUri = getPosterArtUri();
        // The output ends with ", " so that a subclass can append its own fields directly. Both
        // descriptions are shortened with StringUtils.abbreviate(…, 20).
        return new StringBuilder()
                .append("id=").append(getId())
                .append(", channelId=").append(getChannelId())
                .append(", title=").append(getTitle())
                .append(", ")
                .append(StringUtils.isNullOrEmpty(shortDescription) ? "" : "shortDescription=" + org.apache.commons.lang3.StringUtils.abbreviate(shortDescription, 20) + ", ")
                .append(StringUtils.isNullOrEmpty(longDescription) ? "" : "longDescription=" + org.apache.commons.lang3.StringUtils.abbreviate(longDescription, 20) + ", ")
                .append(contentRatings.isEmpty() ? "" : "rating=" + contentRatings + ", ")
                .append(canonicalGenres.isEmpty() ? "" : "canonicalGenres=" + canonicalGenres + ", ")
                .append(!StringUtils.isNullOrEmpty(posterArtUri) ? "posterArt=" + posterArtUri + ", " : "")
                .append("startTimeUtcMs=" + getStartTimeUtcMillis() + ", endTimeUtcMs=" + getEndTimeUtcMillis() + ", ")
                .toString();
    }
}
