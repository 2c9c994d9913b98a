/*
 * Models a preview channel row grouped by category, with a projection and a descriptor that read
 * and write through cursor, read and write mappers. toContentValues builds the row from a view,
 * deriving internal_provider_id from the category and channel id and setting a fixed service_type.
 * The nested builder checks that genre and group previews carry a channel id before it returns the
 * built preview.
 */
package app.tvcontent;

import android.content.ContentValues;

import app.util.StringUtils;

import com.google.common.collect.ImmutableList;

import app.mapping.WriteMapper;
import app.mapping.CursorMapper;
import app.mapping.ReadMapper;

import com.google.common.base.Strings;

public abstract class ChannelPreviewsView extends TypedRow {

    public static final String[] projection;

    static {
        projection = new ImmutableList.Builder<String>()
                .add(TypedRow.PROJECTION)
                .add(new String[] {
                        "internal_provider_id",
                        "display_name",
                        "description",
                        "app_link_intent_uri",
                        "browsable"
                })
                .build()
                .toArray(StringUtils.EMPTY_STRINGS);
    }

    public static final TableDefinition descriptor = new TableDefinition<>(
            "ChannelPreviewsView",
            ChannelPreviewsView.class,
            projection,
            new CursorMapper<>(new RowMapper2(2)),
            ReadMapper.of(new RowMapper2(3)),
            WriteMapper.of(new RowMapper2(4)),
            null
    );

    public abstract PreviewCategory getCategory();

    public abstract String getChannelId();

    public abstract boolean isBrowsable();

    public abstract String getDisplayName();

    public abstract String getDescription();

    public abstract String getAppLinkIntentUri();

    public abstract PreviewData.Builder getProgramBuilder();

    public static ContentValues toContentValues(ChannelPreviewsView view) {
        // Capacity is the projection size plus one for service_type, which is written here but is
        // not part of the projection.
        ContentValues values = new ContentValues(projection.length + 1);

        values.put("type", view.getType());
        values.put(
                "internal_provider_id",
                view.getInternalProviderId()
        );
        // Every preview row is written with the same audio-video service type.
        values.put(
                "service_type",
                "SERVICE_TYPE_AUDIO_VIDEO"
        );
        values.put("display_name", view.getDisplayName());
        values.put("description", view.getDescription());
        values.put(
                "app_link_intent_uri",
                view.getAppLinkIntentUri()
        );

        return values;
    }

    /**
     * RECENT and FAVORITES yield the bare name, giving one row per category; GENRE and GROUP
     * append the channel id, so GROUP with channel id "42" gives "GROUP:42". A null category
     * throws NullPointerException from the switch.
     */
    public final String getInternalProviderId() {
        PreviewCategory category = getCategory();
        switch (category) {
            case RECENT:
            case FAVORITES:
                return category.name();
            case GENRE:
            case GROUP:
                return category.name() + ":" + getChannelId();
            default:
                throw new IllegalArgumentException("Unknown type: " + category);
        }
    }

    public enum PreviewCategory {
        RECENT,
        FAVORITES,
        GENRE,
        GROUP
    }

    public abstract static class Builder implements TypedRow.RowBuilder<Builder> {

        /**
         * Validation runs on the created preview: GENRE and GROUP need a non-empty channelId
         * because getInternalProviderId appends it, while RECENT and FAVORITES accept none.
         */
        public final ChannelPreviewsView buildPreview() {
            PreviewData preview = createPreview();
            switch (preview.category) {
                case GENRE:
                case GROUP:
                    if (Strings.isNullOrEmpty(preview.channelId)) {
                        throw new IllegalArgumentException(
                                "Target is required for " + preview.category);
                    }
                    break;
                case RECENT:
                case FAVORITES:
                    // target is optional. ignore
                    break;
            }
            return preview;
        }

        public abstract PreviewData createPreview();
    }
}
