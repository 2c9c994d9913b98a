/*
 * Handles a deep link that asks to make preview channels of one category browsable. onCreate
 * checks, in turn, device support, the deep-link extra flag, and a non-empty type extra that must
 * name a PreviewCategory, finishing at the first failure. It then observes the category's channel,
 * makes the emitted channel browsable, and finishes on the main thread either when that completes
 * or when it fails after logging.
 */
package by.rennelor.iptv4atv.ui;

import android.content.Intent;
import android.os.Bundle;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import by.rennelor.deep.AppDeepLink;

import app.tvcontent.ChannelPreviewsView;

import device.BuildFlags;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.dispatch.PreviewChannels;

import com.google.common.base.Strings;

import app.rx.LoggingErrorConsumer;
import app.rx.LoggingErrorConsumerFactory;

@AppDeepLink
public final class DeepLinkRequestPreviewsBrowsableActivity extends BaseFragmentActivity {

    public static final Logger LOG = LoggerFactory.getLogger("DeepLinkRequestPreviewsBrowsableActivity");

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!BuildFlags.previewsSupported) {
            LOG.warn("Previews are not supported by the device");
            finish();
            return;
        }

        final Intent intent = getIntent();
        final boolean isDeepLinkSource = intent.getBooleanExtra("is_deep_link_flag", false);

        if (!isDeepLinkSource) {
            LOG.warn("Activity was created unexpectedly");
            finish();
            return;
        }

        final Bundle params = intent.getExtras();
        // getExtras may be null when the intent carries no extras; type is then null and the next
        // check rejects it.
        final String type = (params == null) ? null : params.getString("type");

        if (Strings.isNullOrEmpty(type)) {
            LOG.warn("Missing previews channel type");
            finish();
            return;
        }

        final ChannelPreviewsView.PreviewCategory category;
        try {
            // Uppercasing lets the link give the type in lowercase or mixed case; a name with no
            // matching constant throws and ends the activity.
            category = ChannelPreviewsView.PreviewCategory.valueOf(type.toUpperCase());
        } catch (IllegalArgumentException e) {
            LOG.error("Failed to parse previews channel type from [{}]\n", type, e);
            finish();
            return;
        }

        LOG.debug("Got browsability request for {}", category);

        Single previewChannels = PreviewChannels.observeChannels(category);
        Completable browsabilityRequest = previewChannels.flatMapCompletable(channel -> PreviewChannels.makeBrowsable(this, channel));
        Scheduler mainThread = AndroidSchedulers.mainThread();
        // bindToLifecycle ties the subscription to this activity's lifecycle, so the result is not
        // delivered after the matching lifecycle event.
        Completable request = browsabilityRequest.observeOn(mainThread).compose(bindToLifecycle());
        LoggingErrorConsumer onError = LoggingErrorConsumerFactory.create(
            LOG, "Browsability request", error -> finish()
        );
        // Both outcomes end the activity: success calls finish directly, and errors reach it
        // through the consumer's callback.
        request.subscribe(this::finish, onError);
    }
}
