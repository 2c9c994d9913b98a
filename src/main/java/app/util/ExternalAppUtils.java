/*
 * Starts other apps through intents. hasTvMainActivity checks whether the TV package declares a
 * MainActivity, and openInHtmlViewer sends an HTML URI to the HTMLViewer package. openInYoutube
 * tries each known YouTube package in order before letting the system resolve a plain VIEW intent.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import device.BuildFlags;
import com.google.common.collect.ImmutableList;

public final class ExternalAppUtils {
	public static final Logger logger = LoggerFactory.getLogger("ExternalAppUtils");
	public static final ImmutableList YOUTUBE_PACKAGES = ImmutableList.of("com.google.android.youtube.tv", "com.amazon.firetv.youtube", "com.google.android.youtube");

    public static final String SETUP_INPUTS_ACTION;

    static {
        boolean flag = BuildFlags.enabled;
	    SETUP_INPUTS_ACTION = "android.media.tv.action.SETUP_INPUTS";
    }

    public static boolean hasTvMainActivity(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Flag 1 is GET_ACTIVITIES, which fills the activities array; the array stays null
            // when the package declares none.
            ActivityInfo[] activityInfoArr = packageManager.getPackageInfo("com.google.android.tv", 1).activities;
            if (activityInfoArr != null) {
                for (ActivityInfo activityInfo : activityInfoArr) {
                    if ("com.android.tv.MainActivity".equals(activityInfo.name)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException unused) {
            // A missing package is logged and reported as false.
            logger.warn("{} is not installed", "com.google.android.tv");
        }
        return false;
    }

    /** Same as openInHtmlViewer. */
    public static void openHtml(Context context, Uri uri, String title) {
        openInHtmlViewer(context, uri, title);
    }

    public static void openInHtmlViewer(Context context, Uri uri, String str) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(uri, "text/html");
        if ("content".equals(uri.getScheme())) {
            // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the viewer read content URIs;
            // file and other schemes get no grant.
            intent.addFlags(1);
        }
        if (str != null) {
            intent.putExtra("android.intent.extra.TITLE", str);
        }
        intent.addCategory("android.intent.category.DEFAULT");
        // With the package fixed, a device without HTMLViewer makes startActivity throw
        // ActivityNotFoundException to the caller.
        intent.setPackage("com.android.htmlviewer");
        logger.debug("Trying to open [{}] in HTMLViewer", uri);
        context.startActivity(intent);
    }

    // Returns the package that handled the url, or null when the system chooser was used.
    public static String openInYoutube(Context context, Uri uri) {
        Logger logger2 = logger;
        logger2.debug("Opening youtube url [{}] in system app", uri);
        ImmutableList packages = YOUTUBE_PACKAGES;
        int size = packages.size();
        // Packages are tried in list order and the first that starts is returned; a missing one is
        // only logged.
        for (int i = 0; i != size; i++) {
            String str = (String) packages.get(i);
            try {
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                intent.setPackage(str);
                context.startActivity(intent);
                return str;
            } catch (ActivityNotFoundException e) {
                logger.warn("Failed to start YouTube activity with package {}\n", str, e);
            }
        }
        // No package is set here, so if nothing handles the URI, ActivityNotFoundException reaches
        // the caller.
        context.startActivity(new Intent("android.intent.action.VIEW", uri));
        return null;
    }
}
