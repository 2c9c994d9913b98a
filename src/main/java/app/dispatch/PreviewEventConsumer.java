/*
 * Consumer with two modes chosen by kind. Kind 0 takes a pair of a channel and a preview, logs
 * that browsability was disabled, and dispatches a PreviewDisabled event built from both halves to
 * the analytics hub. Any other kind takes a Boolean and logs whether the network is ready.
 */
package app.dispatch;

import analytics.AnalyticsHub;

import android.util.Pair;

import analytics.Analytics;
import app.events.PreviewDisabled;
import app.tvcontent.ChannelPreviewsView;
import app.tvcontent.Preview;

import org.slf4j.Logger;

import io.reactivex.rxjava3.functions.Consumer;

public final class PreviewEventConsumer implements Consumer {

    public final int kind;
    public final Logger logger;

    public PreviewEventConsumer(final Logger logger, final int kind) {
        this.kind = kind;
        this.logger = logger;
    }

    @Override
    public void accept(final Object data) {
        switch (kind) {
            case 0: {
                final Pair<ChannelPreviewsView, Preview> pair = (Pair<ChannelPreviewsView, Preview>) data;

                logger.debug("Browsability was disabled for: {}", pair);

                final AnalyticsHub analytics = Analytics.hub();
                analytics.dispatch(new PreviewDisabled(pair.first, pair.second));
                return;
            }
            default:
                // Unboxing throws NullPointerException on a null value.
                logger.debug(((Boolean) data) ? "Network is ready" : "Waiting for network");
        }
    }
}
