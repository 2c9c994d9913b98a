/*
 * Holds one previews row in final fields and returns them through the ChannelPreviewsView getters.
 * The constructor requires type, category and displayName, and lets channelId, description and
 * appLinkIntentUri be null. getProgramBuilder copies the row into a Builder under the builder's
 * own names (channelId as categoryValue, displayName as title, browsable as enabled).
 * createPreview maps those names back, so calling it on a copied builder gives a row equal to the
 * original. equals compares every field and treats two nulls as equal, and hashCode hashes the
 * same fields.
 */
package app.tvcontent;

import android.text.TextUtils;

import java.util.Objects;

/**
 * Immutable previews channel row: one home-screen channel per category. Built by {@link Builder},
 * which takes values both through setters (cursor reads) and through the short named form.
 */
public final class PreviewData extends ChannelPreviewsView {

    public final long id;
    public final String type;
    public final PreviewCategory category;
    /**
     * Genre or group the channel stands for; null for RECENT and FAVORITES.
     */
    public final String channelId;
    public final String displayName;
    public final String description;
    public final String appLinkIntentUri;
    public final boolean browsable;

    public PreviewData(long id, String type, PreviewCategory category, String channelId, String displayName,
                       String description, String appLinkIntentUri, boolean browsable) {
        // The checks run before any field is set. A Builder that never received a type, a category
        // or a title therefore fails here, inside createPreview, with a NullPointerException that
        // names the missing field.
        if (type == null) {
            throw new NullPointerException("Null type");
        }
        if (category == null) {
            throw new NullPointerException("Null category");
        }
        if (displayName == null) {
            throw new NullPointerException("Null displayName");
        }
        this.id = id;
        this.type = type;
        this.category = category;
        this.channelId = channelId;
        this.displayName = displayName;
        this.description = description;
        this.appLinkIntentUri = appLinkIntentUri;
        this.browsable = browsable;
    }

    @Override
    public long getRowId() {
        return id;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public PreviewCategory getCategory() {
        return category;
    }

    @Override
    public String getChannelId() {
        return channelId;
    }

    @Override
    public boolean isBrowsable() {
        return browsable;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getAppLinkIntentUri() {
        return appLinkIntentUri;
    }

    /**
     * A builder holding every value of this row, id included.
     */
    @Override
    public Builder getProgramBuilder() {
        // Every builder field except language is filled. createPreview therefore takes
        // appLinkIntentUri directly, and when it is null it falls back to language, which is still
        // null here, so the copy keeps the null.
        Builder builder = new Builder();
        builder.id = id;
        builder.type = type;
        builder.category = category;
        builder.categoryValue = channelId;
        builder.title = displayName;
        builder.description = description;
        builder.appLinkIntentUri = appLinkIntentUri;
        builder.enabled = browsable;
        return builder;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PreviewData)) {
            return false;
        }
        PreviewData that = (PreviewData) o;
        // Category is compared by reference, and the nullable strings go through TextUtils.equals,
        // which is true for two nulls. A null description and an empty one still differ.
        return id == that.id
                && type.equals(that.type)
                && category == that.category
                && TextUtils.equals(channelId, that.channelId)
                && displayName.equals(that.displayName)
                && TextUtils.equals(description, that.description)
                && TextUtils.equals(appLinkIntentUri, that.appLinkIntentUri)
                && browsable == that.browsable;
    }

    @Override
    public int hashCode() {
        // Covers the same eight fields as equals, so equal rows hash alike; a null field
        // contributes 0 to Objects.hash.
        return Objects.hash(id, type, category, channelId, displayName, description, appLinkIntentUri, browsable);
    }

    @Override
    public String toString() {
        return "PreviewData{id=" + id + ", type=" + type + ", category=" + category + ", channelId=" + channelId
                + ", displayName=" + displayName + ", description=" + description
                + ", appLinkIntentUri=" + appLinkIntentUri + ", browsable=" + browsable + "}";
    }

    public static final class Builder extends ChannelPreviewsView.Builder {
        /**
         * Stays -1 unless setId or id is called, so a row built from a fresh builder carries id
         * -1.
         */
        public long id = -1L;
        public String type;
        public PreviewCategory category;
        /**
         * The genre or group name, read back as the row's channel id.
         */
        public String categoryValue;
        /**
         * The channel's display name.
         */
        public String title;
        public String description;
        /**
         * The app link intent uri; cursor reads fill it under this name.
         */
        public String language;
        public String appLinkIntentUri;
        /**
         * Browsable flag.
         */
        public boolean enabled;

        public Builder() {
        }

        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setCategory(PreviewCategory category) {
            this.category = category;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The short named forms only delegate to the setters, so id(5) and setId(5) leave the same
         * state, and displayName("News") fills title.
         */
        public Builder id(long id) {
            return setId(id);
        }

        public Builder type(String type) {
            return setType(type);
        }

        public Builder browsable(boolean browsable) {
            return setEnabled(browsable);
        }

        public Builder category(PreviewCategory category) {
            return setCategory(category);
        }

        public Builder displayName(String displayName) {
            return setTitle(displayName);
        }

        /**
         * Returns whatever the inherited buildPreview gives, typed as ChannelPreviewsView rather
         * than PreviewData.
         */
        public ChannelPreviewsView build() {
            return buildPreview();
        }

        @Override
        public PreviewData createPreview() {
            // appLinkIntentUri wins, and language is used only when appLinkIntentUri is null. For
            // example, appLinkIntentUri null with language "x" builds a row whose appLinkIntentUri
            // is "x"; when both are set, language is dropped.
            return new PreviewData(id, type, category, categoryValue, title, description,
                    appLinkIntentUri != null ? appLinkIntentUri : language, enabled);
        }
    }
}
