/*
 * Decides from remote config whether the setup screen must show a warning instead of continuing.
 * An app-update warning takes precedence over a channels-setup block, and null means no warning is
 * needed.
 */
package app.install;

import android.content.Context;
import android.text.TextUtils;

import app.sharedconfig.SharedConfig;

import by.rennelor.iptv4atv.ui.WarningFragment;
import by.rennelor.soltedor.R;

import analytics.Analytics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WarningFragmentsFactory {

    public static final Logger logger = LoggerFactory.getLogger("WarningFragmentsFactory");

    /**
     * Read once when the class is initialised and reused by every call.
     */
    public static final SharedConfig remoteConfig = Analytics.remoteConfig();

    public static WarningFragment createWarningFragment(Context context) {
        final boolean forceUpdate = remoteConfig.getBoolean("ks_app_update");
        // The update is treated as needed when the remote version code exceeds 2787; for example
        // 2788 gives true and 2787 gives false.
        final boolean outdated = 2787L < remoteConfig.getLong("ks_app_update_version_code");
        return createFragment(
            forceUpdate,
            outdated,
            context
        );
    }

    private static WarningFragment createFragment(boolean forceUpdate, boolean outdated, Context context) {
        if (forceUpdate || outdated) {
            logger.info("App update forced by the remote config ({}|{}). Opening warning fragment", forceUpdate, outdated);

            return WarningFragment.newInstance(
                context.getString(R.string.iptv_setup_channels_need_app_update_title),
                context.getString(R.string.iptv_setup_channels_need_app_update_desc)
            );
        }

        // TextUtils.isEmpty covers both null and an empty string, so either value lets setup
        // continue.
        final String channelsSetup = remoteConfig.getString("ks_channels_setup");
        if (!TextUtils.isEmpty(channelsSetup)) {
            logger.info("Channels setup blocked by remote config with info [{}]. Opening warning fragment.", channelsSetup);

            // Only the first '|' splits: "A|B|C" gives title "A" and description "B|C"; without a
            // separator the whole text becomes the description and the title is null.
            final int sep = channelsSetup.indexOf('|');
            if (sep != -1) {
                return WarningFragment.newInstance(
                    channelsSetup.substring(0, sep),
                    channelsSetup.substring(sep + 1));
            } else {
                return WarningFragment.newInstance(null, channelsSetup);
            }
        }

        // Callers must handle null, which means neither warning applies.
        return null;
    }
}
