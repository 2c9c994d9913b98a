/*
 * Builds the AppLinkValue for an app-link entry that opens ContextMenuActivity. Its title, color,
 * and icon and poster resource URLs all come from the given Context, and the final field menuEntry
 * is the only state the object holds.
 */
package app.androidtv;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;
import app.playlist.install.MenuEntry;
import app.tvcontent.AppLinkValue;
import by.rennelor.iptv4atv.ui.context.ContextMenuActivity;
import by.rennelor.soltedor.R;
import by.rennelor.uri.UriUtils;

public final class ApplinkContextMenu implements MenuEntry {

    public final AppLinkValue menuEntry;

    public ApplinkContextMenu(Context ctx) {

        Intent intent = new Intent(ctx, ContextMenuActivity.class);
        // The explicit intent is serialized as an intent-scheme URI string and passed as the last,
        // intent-URI argument of AppLinkValue.
        String deeplink = intent.toUri(Intent.URI_INTENT_SCHEME);

        // title, color, icon, poster art, intent uri
        menuEntry = new AppLinkValue(
                ctx.getString(R.string.iptv_context_title),
                ContextCompat.getColor(ctx, R.color.applink),
                UriUtils.getResourceUrl(ctx, "mipmap/ic_applink_icon"),
                UriUtils.getResourceUrl(ctx, "mipmap/ic_applink_poster_menu"),
                deeplink);
    }
}
