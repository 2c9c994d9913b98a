/*
 * Builds a content URI under the system TV provider's authority from the deep link's kind and
 * optional id extras and starts whatever activity views it. The deep-link flag must be set and
 * kind must be present. If no activity can handle the URI, the error is logged and reported to
 * analytics. The activity then stays open and shows a guided step screen stating that the TV app
 * is required.
 */
package by.rennelor.iptv4atv.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import by.rennelor.deep.AppDeepLink;
import by.rennelor.iptv4atv.ui.setup.TvAppRequiredFragment;
import by.rennelor.iptv4atv.ui.setup.configs.SetupConfig;

import checks.Assertions;

import analytics.Analytics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Translates an internal deep link into an external one handled by the TV App.
 * If the TV App activity can't be started, a warning is shown to the user.
 */
@AppDeepLink
public final class DeepLinkTvAppBridgeActivity extends FragmentActivity {

    public static final Logger LOG = LoggerFactory.getLogger("DeepLinkTvAppBridgeActivity");

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final boolean isDeepLinkSource = intent.getBooleanExtra("is_deep_link_flag", false);

        if (!isDeepLinkSource) {
            LOG.warn("Activity was created unexpectedly");
            finish();
            return;
        }

        final Bundle params = intent.getExtras();

        final String uri = params.getString("deep_link_uri");
        final Uri deepUri = Uri.parse(uri);

        final String kind = params.getString("kind");
        Assertions.checkNotNull(kind);
        final String id = params.getString("id", null);

        final String externalUri;
        if (id == null) {
            externalUri = "content://android.media.tv/" + kind;
        } else {
            externalUri = "content://android.media.tv/" + kind + "/" + id;
        }

        LOG.debug("Routing to: {}", externalUri);
        try {
            startActivity(
                new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(externalUri))
                    // grant read access to the URI
                    .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            // hand off the control
            finish();
        } catch (ActivityNotFoundException e) {
            // There is no finish on this path, so the activity remains as host for the warning
            // fragment added as root into its content view.
            LOG.error("Failed to spawn TV App activity. Show warning\n", e);
            Analytics.hub().notifyError(e);
            GuidedStepSupportFragment.addAsRoot(
                this, TvAppRequiredFragment.newInstance(SetupConfig.LiveChannelsForceReason.NOT_PREINSTALLED), android.R.id.content);
        }
    }
}
