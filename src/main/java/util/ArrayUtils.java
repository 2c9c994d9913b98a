package util;

import android.content.Context;
import android.text.TextUtils;

import app.error.ErrorMessage;

/**
 * Name tables for the player's int settings.
 */
public final class ArrayUtils {

    /**
     * Indexed by scale mode: 0 keeps the surface size, 1 fits, 2 stretches, 3 zooms; 4 to 8 place
     * the surface at fixed offsets for testing.
     */
    public static final String[] scaleModeNames = {
            "NONE", "FIT", "STRETCH", "ZOOM", "SHIFT_LEFT", "SHIFT_DOWN_RIGHT", "CENTER_500", "INSET_300",
            "OUTSET_300"
    };

    /**
     * Text of an error toast: title, description, error message, root cause message and hint, each
     * on its own line; empty parts are left out.
     */
    public static String formatError(Context context, ErrorMessage message) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{message.getTitle(), message.getDescription(), message.getErrorMessage(),
                message.getRootCauseMessage(), message.getHint()}) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        return text.toString();
    }

    private ArrayUtils() {
    }
}
