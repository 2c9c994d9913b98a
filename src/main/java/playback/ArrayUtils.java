package playback;

import android.content.Context;

import by.rennelor.soltedor.R;

/**
 * The scale modes a user can choose (0 keeps the surface size, 1 fits, 2 stretches, 3 zooms), with
 * their preference values and titles. The modes double as indexes into these tables.
 */
public final class ArrayUtils {

    public static final int[] SCALE_MODES = {0, 1, 2, 3};

    /** Preference values, indexed by scale mode. */
    public static final String[] SCALE_MODE_VALUES = {"0", "1", "2", "3"};

    private static final int[] SCALE_MODE_TITLES = {
            R.string.iptv_settings_playback_scale_mode_none,
            R.string.iptv_settings_playback_scale_mode_fit,
            R.string.iptv_settings_playback_scale_mode_stretch,
            R.string.iptv_settings_playback_scale_mode_zoom
    };

    /** @throws IllegalArgumentException if value is none of SCALE_MODE_VALUES */
    public static int parseScaleMode(String value) {
        for (int mode : SCALE_MODES) {
            if (SCALE_MODE_VALUES[mode].equals(value)) {
                return mode;
            }
        }
        throw new IllegalArgumentException("Unknown scale mode: " + value);
    }

    public static String getScaleModeName(int scaleMode) {
        return util.ArrayUtils.scaleModeNames[scaleMode];
    }

    public static String getScaleModeTitle(Context context, int scaleMode) {
        return context.getString(SCALE_MODE_TITLES[scaleMode]);
    }

    private ArrayUtils() {
    }
}
