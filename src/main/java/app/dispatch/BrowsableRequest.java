/*
 * Action that logs a request to make one previews channel browsable, then asks the Android TV
 * provider to do it; on devices below API 26 it only logs.
 */
package app.dispatch;

import android.content.Context;
import android.media.tv.TvContract;
import android.os.Build;

import analytics.Analytics;

import io.reactivex.rxjava3.functions.Action;

public final class BrowsableRequest implements Action {

    public final long channelId;

    public BrowsableRequest(final long channelId) {
        this.channelId = channelId;
    }

    @Override
    public void run() {
        final Long id = channelId;
        PreviewChannels.logger.debug("Requesting previews channel ({}) to be browsable", id);
        final Context context = Analytics.context();

        // TvContract.requestChannelBrowsable exists only from API 26 on.
        if (Build.VERSION.SDK_INT >= 26) {
            TvContract.requestChannelBrowsable(context, channelId);
        }
    }
}
