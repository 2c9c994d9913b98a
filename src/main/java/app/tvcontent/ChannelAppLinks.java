/*
 * Describes a channel's input id, service type and optional app link so they can be written to
 * content values. The projection lists the two base columns followed by the app link keys.
 * fillValues always writes the base columns, and writes the app link columns only when the build
 * supports app links and a link is present.
 */
package app.tvcontent;

import android.content.ContentValues;

import app.util.StringUtils;

import com.google.common.collect.ImmutableList;

import device.BuildFlags;

import com.google.common.base.Strings;

public abstract class ChannelAppLinks {

    public interface Placeholder {}

    public static final String[] projection;

    static {
        projection = new ImmutableList.Builder<String>()
                .add(new String[] {
                        "input_id",
                        "service_type"
                })
                .addAll(AppLink.keys)
                .build()
                .toArray(StringUtils.EMPTY_STRINGS);
    }

    public abstract String getInputId();

    public abstract String getServiceType();

    public abstract AppLink getAppLinks();

    public final void fillValues(ContentValues values) {
        values.put("input_id", getInputId());
        values.put("service_type", getServiceType());

        if (BuildFlags.HAS_APP_LINKS) {
            AppLink appLinks = getAppLinks();
            // A null link leaves every app_link_* column unset rather than writing nulls.
            if (appLinks == null || !BuildFlags.HAS_APP_LINKS) {
                return;
            }

            values.put(
                    "app_link_icon_uri",
                    appLinks.getIconUri()
            );
            values.put(
                    "app_link_poster_art_uri",
                    appLinks.getPosterArtUri()
            );

            String text = appLinks.getText();
            // An empty text is stored as null, so "" and a missing text read back the same.
            values.put(
                    "app_link_text",
                    Strings.isNullOrEmpty(text) ? null : text
            );

            // -1 means no color
            int color = appLinks.getColor();
            // A color of -1 becomes null, while any other int, such as 0xFF000000, is stored as
            // is.
            values.put(
                    "app_link_color",
                    (color != -1) ? color : null
            );

            values.put(
                    "app_link_intent_uri",
                    appLinks.getIntentUri()
            );
        }
    }
}
