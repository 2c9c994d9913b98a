/*
 * Shows the FAQ or What's New web dialog when started by a deep link, and closes when that dialog
 * goes away. The two static factories build intents that differ only in action. onCreate needs
 * both the "is_deep_link_flag" extra, which the factories do not set, and one of those two
 * actions; otherwise it logs an error and finishes. Each attached WebFragment gets this activity
 * as its dismiss listener, so dismissing the dialog calls onDismiss, which finishes the activity.
 */
package by.rennelor.iptv4atv.tvinput.ui.web;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import by.rennelor.deep.AppDeepLink;

import shared.app.tvinput.ui.web.links.DeepLinkLauncher;
import shared.app.web.WebFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity to show web dialogs, such as FAQ and What's New.
 */
public final class WebActivity extends FragmentActivity implements DialogInterface.OnDismissListener {

    public static final Logger logger = LoggerFactory.getLogger("WebActivity");

    @AppDeepLink
    public static Intent intentForDeepLinkFaq(Context context) {
        return new Intent(context, WebActivity.class).setAction("deep_link_faq");
    }

    @AppDeepLink
    public static Intent intentForWhatsNew(Context context) {
        return new Intent(context, WebActivity.class).setAction("deep_link_whatsnew");
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof WebFragment) {
            ((WebFragment) fragment).dismissListener = this;
        } else {
            // Any fragment other than a WebFragment crashes the activity here.
            throw new RuntimeException("Unexpected fragment: " + fragment.getClass().getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The extra defaults to false, so an intent without it finishes below even when its action
        // matches.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            String action = intent.getAction();
            Bundle params = intent.getExtras();
            logger.debug("Created with action: {} and params: {}", action, params);

            if ("deep_link_faq".equals(action)) {
                DeepLinkLauncher.launchFaq(this);
                // Returning skips the finish below, so the activity stays open until the dialog's
                // dismiss callback.
                return;
            } else if ("deep_link_whatsnew".equals(action)) {
                DeepLinkLauncher.launchWhatsNew(this);
                return;
            }
        }

        // Reached when the flag is missing, or when the action is null or not one of the two.
        logger.error("Unexpected creation. Finish.");
        finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        logger.trace("Web dialog is dismissed. Finish activity");
        finish();
    }
}
