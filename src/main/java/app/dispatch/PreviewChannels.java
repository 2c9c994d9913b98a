/*
 * Builds the template previews channel for a category, finds or creates the stored channel for
 * that category, and handles the request that makes it browsable. observeChannels queries all
 * channels and then passes them through ChannelPreviewLoader, which filters first and then reuses
 * or inserts. That path calls createChannel, and ChannelUpdater compares against its result.
 * makeBrowsable completes at once for a browsable channel and otherwise defers an ActionRunnable
 * that holds the activity. The logger here is also used by BrowsableRequest, ChannelPreviewLoader
 * and ChannelUpdater.
 */
package app.dispatch;

import android.net.Uri;

import analytics.Analytics;
import app.tvcontent.ChannelPreviewsView;
import app.tvcontent.ChannelUris;
import app.tvcontent.PreviewData;


import by.rennelor.soltedor.R;

import io.reactivex.rxjava3.core.Single;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PreviewChannels {

    public static final Logger logger = LoggerFactory.getLogger("Previews");

    /**
     * LOG is the same instance as logger.
     */
    public static final Logger LOG = logger;
    public static final ChannelPreviewsView.PreviewCategory recentType = ChannelPreviewsView.PreviewCategory.RECENT;
    /**
     * The URI is parsed and turned back into a string once, when the class loads.
     */
    public static final String navigateUri = Uri.parse("soltedor://navigate/tv/channel").toString();

    public static ChannelPreviewsView createChannel(final ChannelPreviewsView.PreviewCategory type) {
        final PreviewData.Builder builder = new PreviewData.Builder();
        // -1 marks a channel that has not been stored yet; the template starts non-browsable.
        builder.id(-1L);
        builder.type("TYPE_PREVIEW");
        builder.browsable(false);
        builder.category(type);

        // ordinal 0 is the recent row, ordinal 1 the favorites row
        final String name;
        switch (type.ordinal()) {
            case 0:
                name = Analytics.context().getString(R.string.iptv_home_previews_recent_name);
                break;
            case 1:
                name = Analytics.context().getString(R.string.iptv_home_previews_favorites_name);
                break;
            default:
                // Any other category fails here, before a display name is set.
                throw new IllegalArgumentException("Unsupported type: " + type);
        }
        builder.displayName(name);

        final int ordinal = type.ordinal();
        if (ordinal != 0 && ordinal != 1) {
            throw new IllegalArgumentException("Unsupported type: " + type);
        }
        // Both supported categories get the same app link URI.
        builder.appLinkIntentUri = PreviewChannels.navigateUri;
        return builder.build();
    }

    public static Single observeChannels(final ChannelPreviewsView.PreviewCategory type) {
        // Filtering with kind 1 comes before kind 0, so the reuse-or-insert step only sees
        // channels of this category.
        final Single channels = ChannelUris.queryChannels(ChannelPreviewsView.descriptor, true, PreviewChannels.logger);
        final Single previews = channels.map(new ChannelPreviewLoader(type, 1));
        return previews.flatMap(new ChannelPreviewLoader(type, 0));
    }

    /**
     * Completes at once for a browsable channel. Otherwise the activity asks the user to make it
     * browsable, and the answer comes back to it under request code 10123.
     */
    public static io.reactivex.rxjava3.core.Completable makeBrowsable(final android.app.Activity activity, final Object channel) {
        // The cast throws ClassCastException for any object that is not a ChannelPreviewsView.
        final ChannelPreviewsView preview = (ChannelPreviewsView) channel;
        if (preview.isBrowsable()) {
            PreviewChannels.logger.debug("Previews channel is browsable already: {}", preview);
            return io.reactivex.rxjava3.core.Completable.complete();
        }
        // fromAction defers the ActionRunnable until subscription, so the activity is not touched
        // unless the Completable is subscribed.
        return io.reactivex.rxjava3.core.Completable.fromAction(new app.auth.ActionRunnable(7, activity, preview));
    }
}
