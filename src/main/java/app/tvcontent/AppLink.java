package app.tvcontent;

import device.BuildFlags;

import com.google.common.collect.ImmutableList;

public abstract class AppLink {

    /**
     * The five column names are listed only when BuildFlags.HAS_APP_LINKS is set. Otherwise
     * an empty list is used in their place.
     */
    public static final ImmutableList<String> keys = BuildFlags.HAS_APP_LINKS ? ImmutableList.of(
            "app_link_icon_uri",
            "app_link_poster_art_uri",
            "app_link_text",
            "app_link_color",
            "app_link_intent_uri"
    ) : ImmutableList.of();

    public abstract String getText();

    public abstract int getColor();

    public abstract String getIconUri();

    public abstract String getPosterArtUri();

    public abstract String getIntentUri();
}
