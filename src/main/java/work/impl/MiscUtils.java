/*
 * Static helpers with no shared state. Many map 1-based integer codes to constant names and return
 * the text "null" for any other code; applyVisibility acts on the same four view states that
 * getViewStateName names. Track-format helpers write video size and audio languages to
 * ContentValues and read them back from a Cursor one column at a time, and the
 * recording-prohibited flag is included only when BuildFlags supports it. The rest build strings,
 * check arguments, log warnings and swap DRM sessions.
 */
package work.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.common.collect.ImmutableSet;

import app.media.RecordingInfo;
import app.media.TrackFormat;
import app.tvplayer.ByteBufferList;


import com.google.android.exoplayer2.drm.DrmSession;

import device.BuildFlags;

import java.util.AbstractCollection;
import java.util.List;

/**
 * Static helpers for naming codes, track metadata and view state.
 */
public final class MiscUtils {

    /**
     * Codes start at 1, so 0 or anything above 10 returns the four-letter string "null", not a
     * null reference; for example, 3 gives "BEGIN_OBJECT".
     */
    public static String getJsonTokenName(int i) {
        if (i == 1) {
            return "BEGIN_ARRAY";
        }
        if (i == 2) {
            return "END_ARRAY";
        }
        if (i == 3) {
            return "BEGIN_OBJECT";
        }
        if (i == 4) {
            return "END_OBJECT";
        }
        if (i == 5) {
            return "NAME";
        }
        if (i == 6) {
            return "STRING";
        }
        if (i == 7) {
            return "NUMBER";
        }
        if (i == 8) {
            return "BOOLEAN";
        }
        if (i == 9) {
            return "NULL";
        }
        if (i == 10) {
            return "END_DOCUMENT";
        }
        return "null";
    }

    /**
     * Uses the same 1-to-10 scheme as getJsonTokenName: 7 gives "INITIALIZE_INFLATER", and
     * out-of-range values give the text "null".
     */
    public static String getInflaterStateName(int i) {
        if (i == 1) {
            return "HEADER";
        }
        if (i == 2) {
            return "HEADER_EXTRA_LEN";
        }
        if (i == 3) {
            return "HEADER_EXTRA";
        }
        if (i == 4) {
            return "HEADER_NAME";
        }
        if (i == 5) {
            return "HEADER_COMMENT";
        }
        if (i == 6) {
            return "HEADER_CRC";
        }
        if (i == 7) {
            return "INITIALIZE_INFLATER";
        }
        if (i == 8) {
            return "INFLATING";
        }
        if (i == 9) {
            return "INFLATER_NEEDS_INPUT";
        }
        if (i == 10) {
            return "TRAILER";
        }
        return "null";
    }

    /**
     * Two-value codes: 1 and 2 map to names and anything else to "null"; the next two helpers
     * follow the same pattern.
     */
    public static String getHeaderBodyName(int i) {
        return i == 1 ? "HEADER" : (i == 2 ? "BODY" : "null");
    }

    public static String getSecurityName(int i) {
        return i == 1 ? "TLS" : (i == 2 ? "PLAINTEXT" : "null");
    }

    public static String getDirectionName(int i) {
        return i == 1 ? "INBOUND" : (i == 2 ? "OUTBOUND" : "null");
    }

    /**
     * Width and height are written only as a pair and only when neither is -1, the unknown marker.
     * Languages are stored as one comma-joined string, so "en" and "fr" become "en,fr". Keys left
     * out show up as null columns in readVideoInfo.
     */
    public static void putVideoInfo(TrackFormat trackFormat, ContentValues contentValues) {
        int width = trackFormat.getVideoWidth();
        int height = trackFormat.getVideoHeight();
        if (width != -1 && height != -1) {
            contentValues.put("video_width", Integer.valueOf(width));
            contentValues.put("video_height", Integer.valueOf(height));
        }
        AbstractCollection languages = trackFormat.getAudioLanguage();
        if (!languages.isEmpty()) {
            contentValues.put("audio_language", TextUtils.join(",", languages));
        }
    }

    /**
     * Only the width is tested for -1, so a known width with an unknown height prints "1920x-1".
     * The text ends with ", ", as describeRecordingState's text does when it is not empty.
     */
    public static String describeVideoInfo(TrackFormat trackFormat) {
        StringBuilder sb = new StringBuilder();
        int width = trackFormat.getVideoWidth();
        if (width == -1) {
            sb.append("width/height= -");
        } else {
            sb.append("width/height= " + width + "x" + trackFormat.getVideoHeight());
        }
        sb.append(", audioLanguages=" + trackFormat.getAudioLanguage() + ", ");
        return sb.toString();
    }

    /**
     * Empty when the build lacks recording-prohibited support, so callers can concatenate the
     * result without checking.
     */
    public static String describeRecordingState(RecordingInfo recordingInfo) {
        String description = "";
        if (BuildFlags.SUPPORTS_RECORDING_PROHIBITED) {
            description = "isRecordingProhibited= " + recordingInfo.isRecordingProhibited() + ", ";
        }

        return description;
    }

    /**
     * Each nextIndex call takes the next column position, so the columns must come in the order
     * width, height, audio languages. A null column leaves the builder's field as it was.
     */
    public static void readVideoInfo(TrackFormat.TrackFormatBuilder trackFormatBuilder, Cursor cursor, ByteBufferList byteBufferList) {
        int index = byteBufferList.nextIndex();
        if (!cursor.isNull(index)) {
            trackFormatBuilder.videoWidth = cursor.getInt(index);
        }
        int index2 = byteBufferList.nextIndex();
        if (!cursor.isNull(index2)) {
            trackFormatBuilder.videoHeight = cursor.getInt(index2);
        }
        int index3 = byteBufferList.nextIndex();
        if (!cursor.isNull(index3)) {
            String[] split = cursor.getString(index3).split(",");
            // For example, "en,fr" gives two entries.
            trackFormatBuilder.audioLanguage = ImmutableSet.copyOf(split);
        }
    }

    /**
     * A column is read only when BuildFlags supports the flag, so whether the next index is
     * consumed depends on the build. A stored 1 means prohibited; null, 0 or any other number
     * gives false.
     */
    public static void readRecordingState(RecordingInfo.RecordingBuilder recordingBuilder, Cursor cursor, ByteBufferList byteBufferList) {
        if (BuildFlags.SUPPORTS_RECORDING_PROHIBITED) {
            int index = byteBufferList.nextIndex();
            boolean isProhibited = false;
            if (!cursor.isNull(index) && cursor.getInt(index) == 1) {
                isProhibited = true;
            }

            recordingBuilder.setRecordingProhibited(isProhibited);
        }
    }

    /**
     * Codes follow getViewStateName: 1 removes the view from its parent, 2 shows it, 3 sets GONE
     * and 4 sets INVISIBLE. Other non-zero codes do nothing, and 0 throws NullPointerException.
     */
    public static void applyVisibility(int i, View view) {
        if (i == 0) {
            throw null;
        }
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 == 1) {
                if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to VISIBLE");
                }
                // 0, 8 and 4 are View.VISIBLE, View.GONE and View.INVISIBLE.
                view.setVisibility(0);
                return;
            } else if (i2 == 2) {
                if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to GONE");
                }
                view.setVisibility(8);
                return;
            } else if (i2 != 3) {
                return;
            } else {
                if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
                    Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to INVISIBLE");
                }
                view.setVisibility(4);
                return;
            }
        }
        // The view is removed only when its parent is a ViewGroup; a detached view or a view with
        // any other parent is left alone.
        ViewGroup viewGroup = null;
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            viewGroup = (ViewGroup) parent;
        }
        if (viewGroup != null) {
            if (FragmentManager.isLoggingEnabled(Log.VERBOSE)) {
                Log.v("FragmentManager", "SpecialEffectsController: Removing view " + view + " from container " + viewGroup);
            }
            viewGroup.removeView(view);
        }
    }

    /**
     * The same reference returns true at once; otherwise width, height and the audio-language
     * collection must all match, with the languages compared by equals.
     */
    public static boolean isVideoInfoEqual(TrackFormat trackFormat, TrackFormat trackFormat2) {
        if (trackFormat == trackFormat2) {
            return true;
        }
        return !(trackFormat.getVideoWidth() != trackFormat2.getVideoWidth() || trackFormat.getVideoHeight() != trackFormat2.getVideoHeight() || !trackFormat.getAudioLanguage().equals(trackFormat2.getAudioLanguage()));
    }

    /**
     * Returns the code unchanged for 1 to 4; any other value throws NullPointerException through
     * throw null.
     */
    public static int getDrawableValue(int i) {
        if (i == 1) {
            return 1;
        }
        if (i == 2) {
            return 2;
        }
        if (i == 3) {
            return 3;
        }
        if (i == 4) {
            return 4;
        }
        throw null;
    }

    /**
     * Divides before multiplying, so the remainder is lost: 7, 2, 1 gives 7 / 2 = 3, times 2 = 6,
     * plus 1 = 7. A zero i2 throws ArithmeticException.
     */
    public static int computeScaled(int i, int i2, int i3) {
        return ((i / i2) * 2) + i3;
    }

    /**
     * Multiplies before dividing: 7, 2, 3, 1 gives 14 / 3 = 4, plus 1 = 5. The product is an int
     * and wraps past Integer.MAX_VALUE, and a zero i3 throws ArithmeticException.
     */
    public static int computeScaledOffset(int i, int i2, int i3, int i4) {
        return ((i * i2) / i3) + i4;

    }

    /**
     * Builds str, i, str2, i2 in order, so "size=", 3, "x", 4 gives "size=3x4". A null str throws
     * NullPointerException from the StringBuilder(String) constructor, as it does in the other
     * helpers that start a builder from str.
     */
    public static String concatIntIntStrings(String str, int i, String str2, int i2) {
        return new StringBuilder(str).append(i).append(str2).append(i2).toString();
    }

    public static String concatWithFragment(String str, Fragment fragment, String str2) {
        return new StringBuilder(str).append(fragment).append(str2).toString();
    }

    public static String concatStrings(String str, String str2) {
        return new StringBuilder(str).append(str2).toString();
    }

    public static String concatThreeStrings(String str, String str2, String str3) {
        return new StringBuilder(str).append(str2).append(str3).toString();
    }

    /**
     * The cast selects append(Object), which appends the builder's current text.
     */
    public static String concatBuilder(String str, StringBuilder sb) {
        return new StringBuilder(str).append((Object) sb).toString();
    }

    /** Same as concatBuilder. */
    public static String concat(String str, StringBuilder sb) {
        return concatBuilder(str, sb);
    }

    /** Same as concatStrings. */
    public static String concat(String str, String str2) {
        return concatStrings(str, str2);
    }

    /**
     * Changes the caller's builder and returns all of its text, not just the appended part;
     * appendStrings, appendAndClose and appendBoolean work the same way.
     */
    public static String appendLong(StringBuilder sb, long j, String str) {
        sb.append(j);
        sb.append(str);
        return sb.toString();
    }

    public static String appendStrings(StringBuilder sb, String str, String str2) {
        sb.append(str);
        sb.append(str2);
        return sb.toString();
    }

    public static String appendAndClose(StringBuilder sb, Object obj, String str) {
        sb.append(obj);
        sb.append(str);
        return sb.toString();
    }

    public static String appendBoolean(StringBuilder sb, boolean z, String str) {
        sb.append(z);
        sb.append(str);
        return sb.toString();
    }

    /**
     * Returns the builder rather than a String, so the caller can keep appending.
     */
    public static StringBuilder newBuilderThree(String str, String str2, String str3) {
        return new StringBuilder(str).append(str2).append(str3);
    }

    /**
     * Treats an int of 0 as the null case and throws; String.valueOf turns a null message into
     * "null".
     */
    public static void checkNotNull(int i, String str) {
        if (i == 0) {
            throw new NullPointerException(String.valueOf(str));
        }
    }

    /**
     * Throws ClassCastException for any non-null argument; only null passes.
     */
    public static void checkNull(Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }

    /**
     * The last argument is the log tag and the first two form the message, so "count=", 5 logs
     * "count=5".
     */
    public static void logWarningInt(String str, int i, String str2) {
        Log.w(str2, new StringBuilder(str).append(i).toString());
    }

    public static void logWarningString(String str, String str2, String str3) {
        Log.w(str3, new StringBuilder(str).append(str2).toString());
    }

    /**
     * Does nothing when both arguments are the same reference. Otherwise the incoming session is
     * acquired before the outgoing one is released, and a null on either side is skipped.
     */
    public static void replaceSession(DrmSession drmSession, DrmSession drmSession2) {
        if (drmSession != drmSession2) {
            if (drmSession2 != null) {
                drmSession2.acquire(null);
            }
            if (drmSession != null) {
                drmSession.release(null);
            }
        }
    }

    /**
     * Codes run from 1 to 6, so 2 gives "CONNECTED"; any other value gives the text "null".
     */
    public static String getNetworkTypeName(int i) {
        if (i == 1) {
            return "NOT_REQUIRED";
        }
        if (i == 2) {
            return "CONNECTED";
        }
        if (i == 3) {
            return "UNMETERED";
        }
        if (i == 4) {
            return "NOT_ROAMING";
        }
        if (i == 5) {
            return "METERED";
        }
        if (i == 6) {
            return "TEMPORARILY_UNMETERED";
        }
        return "null";
    }

    /**
     * 1 to 3 map to NONE, ADDING and REMOVING; anything else gives "null".
     */
    public static String getOperationName(int i) {
        if (i == 1) {
            return "NONE";
        }
        if (i == 2) {
            return "ADDING";
        }
        if (i == 3) {
            return "REMOVING";
        }
        return "null";
    }

    /**
     * The order matches applyVisibility's codes, so 1 names the removal case; other values give
     * "null".
     */
    public static String getViewStateName(int i) {
        if (i == 1) {
            return "REMOVED";
        }
        if (i == 2) {
            return "VISIBLE";
        }
        if (i == 3) {
            return "GONE";
        }
        if (i == 4) {
            return "INVISIBLE";
        }
        return "null";
    }


    /**
     * Appends the two parts to the builder and returns the whole text.
     */
    public static String appendAndBuild(StringBuilder sb, String part, String end) {
        // sb is changed in place, so repeated calls on the same builder keep extending the same
        // text.
        return sb.append(part).append(end).toString();
    }
}
