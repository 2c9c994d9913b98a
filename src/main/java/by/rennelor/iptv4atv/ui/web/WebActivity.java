/*
 * Trampoline activity that hands three deep-link actions to WebPageLauncher and finishes once the
 * resulting dialog is dismissed. The static factories build intents carrying the action strings
 * that onCreate later matches. onCreate acts only when the is_deep_link_flag extra is true; every
 * other case logs an error and finishes at once. Any attached fragment must be a
 * WebDialogFragment, which gets this activity as its dismiss listener, so dismissing it calls
 * onDismiss and ends the activity.
 */
package by.rennelor.iptv4atv.ui.web;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import by.rennelor.deep.AppDeepLink;
import by.rennelor.iptv4atv.ui.BaseFragmentActivity;
import by.rennelor.soltedor.R;
import by.rennelor.ui.WebDialogFragment;

import analytics.Analytics;

import com.google.common.base.Strings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.web.WebPageLauncher;

public final class WebActivity extends BaseFragmentActivity implements
    DialogInterface.OnDismissListener {

    public static final Logger LOG = LoggerFactory.getLogger("WebActivity");

    /**
     * The factories set only the action. The is_deep_link_flag extra, and for "web" the url, title
     * and ascreen extras that onCreate reads, are not added here.
     */
    @AppDeepLink
    public static Intent intentForDeepLinkFaq(Context context) {
        return new Intent(context, WebActivity.class)
            .setAction("deep_link_faq");
    }

    @AppDeepLink
    public static Intent intentForWhatsNew(Context context) {
        return new Intent(context, WebActivity.class)
            .setAction("deep_link_whatsnew");
    }

    @AppDeepLink
    public static Intent intentForWeb(Context context) {
        return new Intent(context, WebActivity.class)
            .setAction("web");
    }

    @Override
    public final void onAttachFragment(Fragment fragment) {
        // Any other fragment type throws, so this activity may host only WebDialogFragment
        // instances. Setting the listener at attach time also covers fragments that the framework
        // re-attaches after the activity is recreated.
        if (fragment instanceof WebDialogFragment) {
            ((WebDialogFragment) fragment).onDismissListener = this;
        } else {
            throw new RuntimeException("Unexpected fragment: " + fragment.getClass().getSimpleName());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Defaults to false, so an intent without this extra skips all three branches and reaches
        // the error path below.
        boolean isDeeplink = intent.getBooleanExtra("is_deep_link_flag", false);
        if (isDeeplink) {

            final String action = intent.getAction();
            final Bundle params = intent.getExtras();

            LOG.debug("Created with action: {} and params: {}", action, params);

            if ("deep_link_faq".equals(action)) {
                // The FAQ address comes from the remote config key cfg_faq_url; the title and
                // screen name come from string resources.
                final String faqUrl = Analytics.remoteConfig().getString("cfg_faq_url");

                final Context context = getApplicationContext();
                WebPageLauncher.showWebPage(
                    this,
                    faqUrl,
                    context.getString(R.string.iptv_main_faq_title),
                    context.getString(R.string.fb_screen_name_faq)
                );

                // These returns skip finish(), so the activity stays alive until the dialog's
                // dismissal reaches onDismiss.
                return;
            } else if ("deep_link_whatsnew".equals(action)) {

                WebPageLauncher.openWhatsNew(this);

                return;
            } else if ("web".equals(action) && params != null) {
                final String url = params.getString("url");
                if (!Strings.isNullOrEmpty(url)) {
                    WebPageLauncher.showWebPage(
                        this,
                        url,
                        params.getString("title", ""),
                        params.getString("ascreen", "web_page")
                    );
                    return;
                }
            }
        }

        // Reached for non-deep-link intents, unknown actions, and "web" intents without extras or
        // with a null or empty url.
        LOG.error("Unexpected creation. Finish.");
        finish();
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        LOG.trace("Web dialog is dismissed. Finish activity");
        // The only finish path after a successful launch; it relies on the listener assigned in
        // onAttachFragment.
        finish();
    }
}
