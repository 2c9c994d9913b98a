package by.rennelor.iptv4atv.ui;

import android.content.Intent;
import android.os.Bundle;

import bi.n_2;
import bi.o;

import by.rennelor.deep.AppDeepLink;

import config.PreviewsConfig;

import device.BuildFlags;

import mh.b0_2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.dispatch.PreviewChannels;

import rb.j_2;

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
        // Only launches carrying the deep-link extra go on. Any other start finishes at once.
        final boolean isDeepLinkSource = intent.getBooleanExtra("is_deep_link_flag", false);

        if (!isDeepLinkSource) {
            LOG.warn("Activity was created unexpectedly");
            finish();
            return;
        }

        final Bundle params = intent.getExtras();
        final String type = (params == null) ? null : params.getString("type");

        if (j_2.a(type)) {
            LOG.warn("Missing previews channel type");
            finish();
            return;
        }

        final PreviewsConfig.PreviewCategory category;
        try {
            // The type is upper-cased before matching enum constant names, so a lowercase type
            // still matches. An unknown name throws, and the activity finishes.
            category = PreviewsConfig.PreviewCategory.valueOf(type.toUpperCase());
        } catch (IllegalArgumentException e) {
            LOG.error("Failed to parse previews channel type from [{}]\n", type, e);
            finish();
            return;
        }

        LOG.debug("Got browsability request for {}", category);

        // Every channel from the request is passed to makeBrowsable. The activity finishes on
        // success directly, and on error through the logging consumer's follow-up.
        n_2 previewChannels = PreviewChannels.requestBrowsable(category);
        o browsabilityRequest = new o<>(previewChannels, channel -> PreviewChannels.makeBrowsable(this, channel));
        b0_2 mainThread = nh.b_2.a();
        mh.a_2 request = new vh.n_2(browsabilityRequest, mainThread).b(o());
        LoggingErrorConsumer onError = LoggingErrorConsumerFactory.create(
            LOG, "Browsability request", this::finish
        );
        request.a(new uh.e_2(this::finish, onError));
    }
}
