/*
 * The app's start on this machine. Robolectric stands in for the Android host: it creates the
 * manifest's Application (attachBaseContext, then onCreate) on an Android TV device with the
 * replacement TV provider (HostTestRunner), then this class starts and resumes an activity of the
 * manifest and prints the text the screen shows.
 *
 *   no argument       the launcher activity (MAIN with LEANBACK_LAUNCHER)
 *   setup             the TV input's setup activity, as the system TV app opens it
 *   scheme://...      a VIEW intent with that data, as a deep link opens it
 */
package by.rennelor.soltedor.host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.media.tv.TvContract;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputService;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

import java.util.List;

@RunWith(HostTestRunner.class)
public class AppHost {

    public static void main(String[] args) {
        System.setProperty("apphost.arg", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(Request.method(AppHost.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + context.getClass().getName());
        Intent intent = intent(context, System.getProperty("apphost.arg", ""));
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new IllegalStateException("No activity of the manifest takes " + intent);
        }
        ActivityInfo activityInfo = info.activityInfo;
        intent.setClassName(context, activityInfo.name);
        Class<? extends Activity> type;
        try {
            type = Class.forName(activityInfo.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println(activityInfo.name + " takes " + intent
                    + ", but it is not in the build yet (README: Left out of the build)");
            return;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // The screen may wait on work in the background (config, checks): let it settle.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        Activity activity = controller.get();
        System.out.println("Activity: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static Intent intent(Context context, String arg) throws Exception {
        if (arg.isEmpty()) {
            return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                    .setPackage(context.getPackageName());
        }
        if (arg.equals("setup")) {
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(
                    new Intent(TvInputService.SERVICE_INTERFACE).setPackage(context.getPackageName()),
                    PackageManager.GET_META_DATA);
            ServiceInfo service = services.get(0).serviceInfo;
            String inputId = TvContract.buildInputId(
                    new ComponentName(service.packageName, service.name));
            return new Intent(Intent.ACTION_MAIN).setClassName(context, setupActivity(context, service))
                    .putExtra(TvInputInfo.EXTRA_INPUT_ID, inputId);
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(arg)).setPackage(context.getPackageName());
    }

    // The setup activity that the TV input's meta-data names (android:setupActivity in @xml/tv_input).
    private static String setupActivity(Context context, ServiceInfo service) throws Exception {
        XmlResourceParser parser = service.loadXmlMetaData(context.getPackageManager(), TvInputService.SERVICE_META_DATA);
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("tv-input")) {
                return parser.getAttributeValue("http://schemas.android.com/apk/res/android", "setupActivity");
            }
        }
        throw new IllegalStateException("No tv-input in the meta-data of " + service.name);
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(indent + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
