/*
 * Extends Program with seven preview-program columns and turns previews into provider values, a
 * preview-program URI and a readable string. The static block appends these columns after
 * Program.projection to form projection2, which both the table definition and the ContentValues
 * capacity use. PreviewBuilder holds the extra fields, with -1 or null meaning unset, relaxes the
 * base time check and hands every value to PreviewValue.
 */
package app.tvcontent;

import android.content.ContentUris;
import android.content.ContentValues;
import android.media.tv.TvContract;
import android.net.Uri;

import app.mapping.CursorMapper;
import app.mapping.ReadMapper;
import app.mapping.WriteMapper;

import checks.Assertions;

import com.google.common.collect.ImmutableList;

public abstract class Preview extends Program {

    public static final String[] projection2;

    public static final TableDefinition<Preview> view;

    static {
        String[] previewColumns = {
                "type",
                "internal_provider_flag3",
                "live",
                "poster_art_aspect_ratio",
                "intent_uri",
                "preview_video_uri",
                "weight"
        };
        String[] programColumns = Program.projection;
        // Program.projection always has 10 entries, so the list holds 17 names: the program
        // columns first, then the preview columns in the order written above.
        ImmutableList.Builder columns = ImmutableList.builderWithExpectedSize(programColumns.length + 7);
        // The String array is taken as varargs, so each column name is added as its own element
        // rather than the whole array as one.
        columns.add(programColumns);
        columns.add(previewColumns);
        projection2 = (String[]) columns.build().toArray(new String[0]);

        view = new TableDefinition<>(
                "Preview",
                Preview.class,
                projection2,
                new CursorMapper<>(new RowMapper2(12)),
                ReadMapper.of(new RowMapper2(13)),
                WriteMapper.of(new RowMapper2(14)),
                null
        );
    }

    @Override
    public final ContentValues toContentValues() {
        // The capacity is 16 for the 17 columns because _id is never put; the base fields go in
        // first, then each preview field.
        ContentValues result = new ContentValues(projection2.length - 1);

        super.fillContentValues(result);

        result.put("type", getType());
        // the live channel id is kept in an internal provider flag column
        long liveChannel = getLiveChannelId();
        // This -1 sentinel, and those for aspect ratio and weight below, is written as null
        // instead of -1.
        result.put("internal_provider_flag3", liveChannel != -1 ? liveChannel : null);
        result.put("live", isLive());
        int aspectRatio = getPosterArtAspectRatio();
        result.put("poster_art_aspect_ratio", aspectRatio != -1 ? aspectRatio : null);
        Uri intentUri = getIntentUri();
        // URIs are stored in their string form, or as null when absent.
        result.put("intent_uri", intentUri != null ? intentUri.toString() : null);
        Uri previewVideoUri = getPreviewVideoUri();
        result.put("preview_video_uri", previewVideoUri != null ? previewVideoUri.toString() : null);
        int weight = getWeight();
        result.put("weight", weight != -1 ? weight : null);

        return result;
    }

    public abstract int getType();

    public abstract long getLiveChannelId();

    public abstract boolean isLive();

    public abstract int getPosterArtAspectRatio();

    public abstract Uri getIntentUri();

    public abstract Uri getPreviewVideoUri();

    public abstract int getWeight();

    /**
     * Requires a saved preview, since an id of -1 fails the state check. With id 42 the result is
     * TvContract.PreviewPrograms.CONTENT_URI with /42 appended.
     */
    public final Uri getPreviewProgramUri() {
        Assertions.checkState(getId() != -1);
        return ContentUris.withAppendedId(TvContract.PreviewPrograms.CONTENT_URI, getId());
    }

    public static final class PreviewBuilder extends ProgramBuilder<PreviewBuilder, Preview> {

        /**
         * Each -1 or null means not set; of these, only type is enforced at build time.
         */
        public int type = -1;
        public long liveChannelId = -1;
        public boolean isLive = false;
        public int posterArtAspectRatio = -1;
        public Uri intentUri;
        public Uri previewVideoUri;
        public int weight = -1;

        public PreviewBuilder() {
        }

        public PreviewBuilder(BrowsableChannel channel) {
            super(channel);
        }

        /**
         * Copies the base fields through ProgramBuilder and then the seven preview fields, so an
         * existing preview can be edited and rebuilt.
         */
        public PreviewBuilder(Preview existingInstance) {
            super(existingInstance);
            this.type = existingInstance.getType();
            this.liveChannelId = existingInstance.getLiveChannelId();
            this.isLive = existingInstance.isLive();
            this.posterArtAspectRatio = existingInstance.getPosterArtAspectRatio();
            this.intentUri = existingInstance.getIntentUri();
            this.previewVideoUri = existingInstance.getPreviewVideoUri();
            this.weight = existingInstance.getWeight();
        }

        /**
         * Fails first on a missing type, then runs the base checks for channelId and title, which
         * end by calling the time check below.
         */
        @Override
        public final void validateRequired() {
            Assertions.check("type is required", type != -1);
            super.validateRequired();
        }

        /**
         * When both times are set, the base check still rejects a start later than the end; a
         * start equal to the end passes.
         */
        @Override
        public final void validateTimes() {
            // times are checked only when both are set
            if (startTimeUtcMillis == -1 || endTimeUtcMillis == -1) {
                return;
            }
            super.validateTimes();
        }

        /**
         * Called by build after validation. The arguments are positional, so this order must match
         * the PreviewValue constructor.
         */
        @Override
        public final Preview buildInternal() {
            return new PreviewValue(
                    startTimeUtcMillis, endTimeUtcMillis,
                    id, channelId, title, shortDescription, longDescription,
                    contentRatings,
                    canonicalGenres,
                    posterArtUri,
                    type,
                    liveChannelId,
                    isLive,
                    posterArtAspectRatio,
                    intentUri,
                    previewVideoUri,
                    weight
            );
        }
    }

    /**
     * Throws IllegalArgumentException for a type outside 0 to 12, including an unset -1, and for
     * an aspect ratio outside -1 to 5, so only previews with valid values can be printed.
     */
    @Override
    public final String toString() {
        Uri intentUri = getIntentUri();
        Uri previewVideoUri = getPreviewVideoUri();
        long liveChannelId = getLiveChannelId();
        int posterArtAspectRatio = getPosterArtAspectRatio();

        // The type name is appended straight after this prefix, so type 3 starts the text as
        // Previewtv_episode, followed by the fields from Program.toString.
        StringBuilder builder = new StringBuilder("Preview");
        int type = getType();
        String typeName;
        switch (type) {
            case 0:
                typeName = "movie";
                break;
            case 1:
                typeName = "tv_series";
                break;
            case 2:
                typeName = "tv_season";
                break;
            case 3:
                typeName = "tv_episode";
                break;
            case 4:
                typeName = "clip";
                break;
            case 5:
                typeName = "event";
                break;
            case 6:
                typeName = "channel";
                break;
            case 7:
                typeName = "track";
                break;
            case 8:
                typeName = "album";
                break;
            case 9:
                typeName = "artist";
                break;
            case 10:
                typeName = "playlist";
                break;
            case 11:
                typeName = "station";
                break;
            case 12:
                typeName = "game";
                break;
            default:
                throw new IllegalArgumentException("Unknown preview type: " + type);
        }

        // Program.toString already ends with a comma and a space, so each optional part appended
        // here carries its own trailing separator.
        builder.append(typeName)
                .append(", ").append(super.toString())
                .append(liveChannelId == -1 ? "" : "liveChannelId=" + liveChannelId + ", ")
                .append("isLive=").append(isLive()).append(", ");

        String aspectRatioText;
        // An unset ratio prints nothing; ratio 2, for example, prints posterArtAspectRatio=4:3.
        if (posterArtAspectRatio == -1) {
            aspectRatioText = "";
        } else {
            String aspectRatioName;
            switch (posterArtAspectRatio) {
                case -1:
                    aspectRatioName = "unspecified";
                    break;
                case 0:
                    aspectRatioName = "16:9";
                    break;
                case 1:
                    aspectRatioName = "3:2";
                    break;
                case 2:
                    aspectRatioName = "4:3";
                    break;
                case 3:
                    aspectRatioName = "1:1";
                    break;
                case 4:
                    aspectRatioName = "2:3";
                    break;
                case 5:
                    aspectRatioName = "movie_poster";
                    break;
                default:
                    throw new IllegalArgumentException("Unknown aspect ratio: " + posterArtAspectRatio);
            }
            aspectRatioText = "posterArtAspectRatio=" + aspectRatioName + ", ";
        }

        // The text closes with a brace right after the last trailing separator, and the preview
        // video URI is labelled previewUri.
        return builder
                .append(aspectRatioText)
                .append(intentUri != null ? "intentUri=" + intentUri + ", " : "")
                .append(previewVideoUri != null ? "previewUri=" + previewVideoUri + ", " : "")
                .append("}")
                .toString();
    }
}
