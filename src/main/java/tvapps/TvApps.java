package tvapps;

import android.content.Context;

import app.util.ExternalAppUtils;

import org.slf4j.Logger;

/**
 * The system TV apps as the setup screens see them; the checks themselves live in
 * ExternalAppUtils.
 */
public final class TvApps {

    public static final Logger LOG = ExternalAppUtils.logger;

    public static final String SETUP_INPUTS_ACTION = ExternalAppUtils.SETUP_INPUTS_ACTION;

    private TvApps() {
    }

    /** True when the Live Channels app with its main activity is installed. */
    public static boolean isLiveChannelsInstalled(Context context) {
        return ExternalAppUtils.hasTvMainActivity(context);
    }
}
