/*
 * Callback receiving the TV content rating that has just been unblocked.
 */
package app.tvplayer;

import android.media.tv.TvContentRating;

public interface ContentUnblockListener {
    void onUnblockContent(TvContentRating contentRating);
}
