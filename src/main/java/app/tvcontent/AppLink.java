package app.tvcontent;

import device.BuildFlags;

import sb.ImmutableList;
import sb.h1_2;

public abstract class AppLink {

    /**
     * The five column names are listed only when BuildFlags.appLinksSupported is set. Otherwise
     * h1_2.e is used in their place.
     */
    public static final h1_2 keys = BuildFlags.appLinksSupported ? ImmutableList.d0(
            "app_link_icon_uri",
            "app_link_poster_art_uri",
            "app_link_text",
            "app_link_color",
            "app_link_intent_uri"
    ) : h1_2.e;

    public abstract String getText();

    public abstract int getColor();

    public abstract String getIconUri();

    public abstract String getPosterArtUri();

    public abstract String getIntentUri();
}
