/*
 * Static one-line forwards to platform APIs for icon tinting, media descriptions, system services,
 * a permission check and memory statistics. Each memory getter reads one summary key from a
 * Debug.MemoryInfo, so a caller builds a full breakdown by calling several of them on the same
 * filled-in instance.
 */
package compat.platform;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Icon;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.Debug;
import android.os.UserManager;

public final class ApiHelper {

    public static void setIconTintList(Icon icon, ColorStateList cl) {
        icon.setTintList(cl);
    }

    public static void setIconTintMode(Icon icon, PorterDuff.Mode mode) {
        icon.setTintMode(mode);
    }

    public static void setMediaUri(MediaDescription.Builder bob, Uri mediaUri) {
        bob.setMediaUri(mediaUri);
    }

    /**
     * The result is typed as Object, so callers cast it to UserManager themselves;
     * getNotificationManager below works the same way.
     */
    public static Object getUserManager(Context context) {
        return context.getSystemService(UserManager.class);
    }

    /**
     * Returns the raw result, PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), not a boolean, and
     * it reports on the calling app's own grant.
     */
    public static int hasUpdateDeviceStatsPermission(Context context) {
        return context.checkSelfPermission("android.permission.UPDATE_DEVICE_STATS");
    }

    /**
     * The arguments come in the reverse order of Icon.createWithResource: the resource id first,
     * then the package that owns it.
     */
    public static Icon createIconWithResource(int resId, String resPackage) {
        return Icon.createWithResource(resPackage, resId);
    }

    public static Object getNotificationManager(Context context) {
        return context.getSystemService(NotificationManager.class);
    }

    /**
     * The stat comes back as a String, just as getMemoryStat returns it, so callers parse it if
     * they need a number.
     */
    public static String getJavaHeapMemory(Debug.MemoryInfo memoryInfo) {
        return memoryInfo.getMemoryStat("summary.java-heap");
    }

    public static String getNativeHeapMemory(Debug.MemoryInfo memoryInfo) {
        return memoryInfo.getMemoryStat("summary.native-heap");
    }

    public static String getCodeMemory(Debug.MemoryInfo memoryInfo) {
        return memoryInfo.getMemoryStat("summary.code");
    }

    public static String getStackMemory(Debug.MemoryInfo memoryInfo) {
        return memoryInfo.getMemoryStat("summary.stack");
    }

    public static String getGraphicsMemory(Debug.MemoryInfo memoryInfo) {
        return memoryInfo.getMemoryStat("summary.graphics");
    }

    public static String getPrivateOtherMemory(Debug.MemoryInfo memoryInfo) {
        return memoryInfo.getMemoryStat("summary.private-other");
    }

    public static String getSystemMemory(Debug.MemoryInfo memoryInfo) {
        return memoryInfo.getMemoryStat("summary.system");
    }

    public static String getTotalPssMemory(Debug.MemoryInfo memoryInfo) {
        return memoryInfo.getMemoryStat("summary.total-pss");
    }

    public static String getTotalSwapMemory(Debug.MemoryInfo memoryInfo) {
        return memoryInfo.getMemoryStat("summary.total-swap");
    }
}
