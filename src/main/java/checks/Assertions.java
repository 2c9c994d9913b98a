package checks;

import android.content.Context;
import android.graphics.Typeface;
import android.media.tv.TvTrackInfo;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import androidx.core.content.ContextCompat;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The app's own checks. Each one throws when its condition does not hold.
 *
 * <p>Also holds the small helpers that stood beside the checks in one merged class: styled text
 * for the debug overlay and the menus, names of track and restart types, date texts, and the
 * in-app messaging log lines.
 */
public final class Assertions {

    private static final String FIAM_TAG = "FIAM.Headless";

    /** TvTrackInfo track types (audio, video, subtitle), in the order tracks are listed. */
    public static final int[] TRACK_TYPES = {TvTrackInfo.TYPE_AUDIO, TvTrackInfo.TYPE_VIDEO, TvTrackInfo.TYPE_SUBTITLE};

    /** Catchup types by index; playlists may also name the last one "fs". */
    public static final String[] CATCHUP_TYPE_NAMES = {"default", "append", "shift", "flussonic"};

    /** User agent modes by index, as stored in the settings and the remote config defaults. */
    public static final String[] USER_AGENT_MODES = {"DEFAULT", "AUTO1", "AUTO2", "AUTO3", "AUTO4", "AUTO5", "EMPTY", "CUSTOM"};

    public static void check(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void check(boolean condition) {
        checkArgument(condition);
    }

    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgument(boolean condition, String format, Object... args) {
        if (!condition) {
            throw new IllegalArgumentException(String.format(format, args));
        }
    }

    public static void checkArgument(String message, boolean condition) {
        check(message, condition);
    }

    public static void checkArgumentFormatted(boolean condition, String format, Object... args) {
        checkArgument(condition, format, args);
    }

    public static void checkFormatArgument(boolean condition, String format, Object... args) {
        checkArgument(condition, format, args);
    }

    public static void checkTrue(String message, boolean condition) {
        check(message, condition);
    }

    public static void require(String message, boolean condition) {
        check(message, condition);
    }

    public static void checkCondition(String message, boolean condition) {
        check(message, condition);
    }

    public static void assertThat(String message, boolean condition) {
        assertState(message, condition);
    }

    public static void checkState(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    public static void checkState(boolean condition, String format, Object... args) {
        if (!condition) {
            throw new IllegalStateException(String.format(format, args));
        }
    }

    public static void checkState(String message, boolean condition) {
        assertState(message, condition);
    }

    public static void assertState(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static void verify(boolean condition) {
        checkState(condition);
    }

    public static void verify(String message, boolean condition) {
        assertState(message, condition);
    }

    public static void expect(String message, boolean condition) {
        assertState(message, condition);
    }

    public static void assertTrue(boolean condition) {
        checkState(condition);
    }

    public static void assertTrue(String message, boolean condition) {
        assertState(message, condition);
    }

    public static void assertFlag(boolean condition) {
        checkState(condition);
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static <T> T checkNotNull(T value, String format, Object... args) {
        if (value == null) {
            throw new NullPointerException(String.format(format, args));
        }
        return value;
    }

    public static <T> T assertNotNull(T value) {
        return checkNotNull(value);
    }

    public static <T> T assertNonNull(T value) {
        return checkNotNull(value);
    }

    public static <T> T assertNotNullValue(T value) {
        return checkNotNull(value);
    }

    public static String checkNotEmpty(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    /** Always throws; the return type lets callers write {@code throw Assertions.fail(...)}. */
    public static IllegalStateException fail(String format, Object... args) {
        throw new IllegalStateException(args.length == 0 ? format : String.format(format, args));
    }

    public static IllegalStateException failFormatted(String format, Object... args) {
        throw fail(format, args);
    }

    public static IllegalStateException assertFail(String format, Object... args) {
        throw fail(format, args);
    }

    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not on the main thread");
        }
    }

    public static void checkMainThread() {
        assertMainThread();
    }

    public static void assertNotMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("On the main thread");
        }
    }

    public static void assertWorkerThread() {
        assertNotMainThread();
    }

    // Database actions run off the main thread, like the TvDao calls they make.
    public static void checkInvariant() {
        assertNotMainThread();
    }

    // Provider flags are stored as 0 or 1.
    public static void checkValidFlag(int flag) {
        checkArgument(flag == 0 || flag == 1, "Invalid flag: %d", flag);
    }

    // Track types as in ExoPlayer's C.TRACK_TYPE_*.
    public static void checkTrackType(int trackType) {
        checkArgument(trackType >= 1 && trackType <= 3, "Unknown track type: %d", trackType);
    }

    public static String trackTypeName(int trackType) {
        switch (trackType) {
            case 1:
                return "AUDIO";
            case 2:
                return "VIDEO";
            case 3:
                return "TEXT";
            default:
                return "UNKNOWN(" + trackType + ")";
        }
    }

    public static String nameOf(int trackType) {
        return trackTypeName(trackType);
    }

    /** The player's track type (C.TRACK_TYPE_*) for a TvTrackInfo track type. */
    public static int rendererIndex(int tvTrackType) {
        switch (tvTrackType) {
            case TvTrackInfo.TYPE_AUDIO:
                return 1;
            case TvTrackInfo.TYPE_VIDEO:
                return 2;
            case TvTrackInfo.TYPE_SUBTITLE:
                return 3;
            default:
                throw fail("Unknown track type: %d", tvTrackType);
        }
    }

    // Restart types of PlayerController.restartPlayer.
    public static String restartTypeName(int restartType) {
        switch (restartType) {
            case 1:
                return "NONE";
            case 2:
                return "STOP";
            case 3:
                return "RESET";
            case 4:
                return "FULL";
            default:
                return "UNKNOWN(" + restartType + ")";
        }
    }

    public static String restartTypeToString(int restartType) {
        return restartTypeName(restartType);
    }

    /** Reads one byte, throwing EOFException at the end of the stream. */
    public static int readByte(InputStream input) throws IOException {
        int value = input.read();
        if (value == -1) {
            throw new EOFException("Unexpected EOF reached");
        }
        return value;
    }

    /** Bold text, used to set values apart from their labels. */
    public static SpannableString toSpannable(CharSequence text) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static SpannableString spannable(CharSequence text) {
        return toSpannable(text);
    }

    public static SpannableString label(CharSequence text) {
        return toSpannable(text);
    }

    public static SpannableString highlight(CharSequence text) {
        return toSpannable(text);
    }

    /** Colours the whole text with the given colour resource. */
    public static void colorize(Spannable text, Context context, int colorRes) {
        text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), 0, text.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    public static void applyColor(Spannable text, Context context, int colorRes) {
        colorize(text, context, colorRes);
    }

    public static void setColor(Spannable text, Context context, int colorRes) {
        colorize(text, context, colorRes);
    }

    /** Sets the whole text in italics. */
    public static void emphasize(Spannable text) {
        text.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    public static void apply(Spannable text) {
        emphasize(text);
    }

    public static void applyStyle(Spannable text) {
        emphasize(text);
    }

    /** A title that carries an offer is shown bold; otherwise it is unchanged. */
    public static CharSequence decorateTitle(Context context, CharSequence title, boolean offer) {
        return offer ? toSpannable(title) : title;
    }

    public static CharSequence createCheckedLabel(Context context, CharSequence title, boolean offer) {
        return decorateTitle(context, title, offer);
    }

    /** Shows the in-app message that presents an offer. */
    public static void suggestSku(Context context, SkuDetails offer) {
        FirebaseInAppMessaging.getInstance().triggerEvent("offer_bf");
    }

    public static void launchPurchase(Context context, SkuDetails offer) {
        suggestSku(context, offer);
    }

    /** The date alone, with the year only when it differs from the year of now. */
    public static String formatDate(long millis, long now) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(millis);
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(now);
        if (date.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
            return new SimpleDateFormat("d MMM", Locale.getDefault()).format(new Date(millis));
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(millis));
    }

    /** The date alone, measured against the current time. */
    public static String formatDate(long millis) {
        return formatDate(millis, System.currentTimeMillis());
    }

    public static String formatRelativeDate(long millis, long now) {
        return DateUtils.getRelativeTimeSpanString(millis, now, DateUtils.DAY_IN_MILLIS).toString();
    }

    /** The time left until end, as H:MM:SS. */
    public static String formatRemaining(long end, long now) {
        return DateUtils.formatElapsedTime(Math.max(0L, end - now) / 1000L);
    }

    // Log lines of the in-app messaging code.
    public static void logDebug(String message) {
        Log.d(FIAM_TAG, message);
    }

    public static void logInfo(String message) {
        Log.i(FIAM_TAG, message);
    }

    public static void logWarning(String message) {
        Log.w(FIAM_TAG, message);
    }

    public static void debug(String message) {
        logDebug(message);
    }

    public static void warn(String message) {
        logWarning(message);
    }

    public static void error(String message) {
        Log.e(FIAM_TAG, message);
    }
}
