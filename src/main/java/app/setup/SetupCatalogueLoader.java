/*
 * Runs one of two blocking setup tasks, chosen by mode, and returns its result from call. Mode 0
 * decides whether the device supports Android TV channels and returns a Boolean. Any other mode
 * opens the setup catalogue as a stream from a remotely configured URL. If opening fails, it falls
 * back to the raw resource bundled with the app.
 */
package app.setup;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import analytics.Analytics;

import app.androidtv.AndroidTvConstants;

import by.rennelor.iptv4atv.tvinput.tvcontract.db.TvDao;
import by.rennelor.iptv4atv.ui.setup.SetupActivity;
import by.rennelor.soltedor.R;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import content.ContentStreams;

public final class SetupCatalogueLoader implements Callable {

    // selects which task this callable runs
    public final int mode;

    public final SetupActivity activity;

    public SetupCatalogueLoader(SetupActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public Object call() {
        boolean passed = true;
        Context context = activity;
        switch (mode) {
            case 0: {
                Logger log = AndroidTvConstants.LOG;
                log.debug("Starting Android TV check");
                // The config string is compared case-insensitively to pick a forced pass, a forced
                // reject or a full check; null or any other value also runs the full check, with a
                // warning.
                String checkMode = AndroidTvConstants.config.getString("cfg_android_tv_check_mode");
                if ("force_true".equalsIgnoreCase(checkMode)) {
                    log.debug("Forced to pass");
                } else if ("force_false".equalsIgnoreCase(checkMode)) {
                    log.debug("Forced to reject");
                    passed = false;
                } else {
                    if (!"check".equalsIgnoreCase(checkMode)) {
                        log.warn("Unknown mode: {}. Perform full check", checkMode);
                    }
                    // The checks run in order and stop at the first failure: first the live_tv
                    // system feature, then the tv_input system service, then the channels
                    // database.
                    if (!context.getPackageManager().hasSystemFeature("android.software.live_tv")) {
                        log.warn("android.software.live_tv is missing");
                        passed = false;
                    } else if (context.getSystemService("tv_input") == null) {
                        log.warn("Failed to get TV_INPUT_SERVICE");
                        passed = false;
                    } else if ((Boolean) TvDao.checkAvailable().blockingGet()) {
                        log.debug("Android TV check passed successfully");
                    } else {
                        log.warn("Channels DB isn't available");
                        passed = false;
                    }
                }
                return passed;
            }
            default: {
                Logger log = SetupActivity.LOG;
                String configUrl = Analytics.remoteConfig().getString("cfg_catalogue_url");
                // An empty or null URL throws outside the try block, so the exception reaches the
                // caller instead of falling back to the bundled catalogue.
                if (TextUtils.isEmpty(configUrl)) {
                    throw new IllegalStateException("Catalogue is not available");
                }

                try {
                    Uri parsed = Uri.parse(configUrl);
                    // resource urls have to point to this app's package
                    if ("android.resource".equals(parsed.getScheme())) {
                        String authority = parsed.getAuthority();
                        String packageName = context.getPackageName();
                        if (!packageName.equals(authority)) {
                            Uri fixed = parsed.buildUpon().authority(packageName).build();
                            LoggerFactory.getLogger("UriUtils")
                                    .warn("Url {} has incorrect package name. Fix applied: {}", parsed, fixed);
                            parsed = fixed;
                        }
                    }
                    log.debug("Catalogue url: {}", parsed);
                    return ContentStreams.openStream(context, parsed, null, true, true);
                } catch (Exception e) {
                    log.error("Failed to get catalogue url. Fallback to bundled.\n", e);
                    return context.getResources().openRawResource(R.raw.iptv_setup_catalogue);
                }
            }
        }
    }
}
