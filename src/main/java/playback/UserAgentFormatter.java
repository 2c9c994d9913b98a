package playback;

import analytics.Analytics;

import app.source.BaseSourceFactory;

import com.google.android.exoplayer2.util.Util;

import player.settings.UserAgentSettings;

/**
 * The User-Agent text a user agent setting stands for, as the settings screen shows it: the empty
 * mode (6) sends none, the custom mode (7) the custom text, and the other modes the app's default
 * agent, which the player sends when no custom agent is set.
 */
public final class UserAgentFormatter {

    public static final int MODE_EMPTY = 6;
    public static final int MODE_CUSTOM = 7;

    private UserAgentFormatter() {
    }

    public static String format(UserAgentSettings settings) {
        switch (settings.getMode()) {
            case MODE_EMPTY:
                return "";
            case MODE_CUSTOM:
                return settings.getCustom();
            default:
                return Util.getUserAgent(Analytics.context(), BaseSourceFactory.DEFAULT_USER_AGENT);
        }
    }
}
