/*
 * Logs each unblock event at trace level and then passes it on unchanged to the wrapped
 * dispatcher.
 */
package app.tvplayer;

import android.media.tv.TvContentRating;

import org.slf4j.Logger;

public final class LoggingContentUnblockListener implements ContentUnblockListener {

    public final Logger logger;
    public final ContentUnblockListener listener;

    public LoggingContentUnblockListener(Logger logger, ContentUnblockDispatcher listener) {
        this.logger = logger;
        this.listener = listener;
    }

    @Override
    public void onUnblockContent(TvContentRating unblockedRating) {
        // A null rating is logged as the text null and still forwarded.
        final String ratingFlat = unblockedRating == null ? "null" : unblockedRating.flattenToString();
        logger.trace("onUnblockContent: {}", ratingFlat);
        listener.onUnblockContent(unblockedRating);
    }
}
