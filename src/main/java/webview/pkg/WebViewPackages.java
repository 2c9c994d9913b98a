package webview.pkg;

import android.content.pm.PackageInfo;
import android.net.Uri;

import java.lang.reflect.InvocationTargetException;

public final class WebViewPackages {

    public static final int DEFAULT_FLAG;

    public interface Callback {
    }

    /**
     * Attempts to obtain the currently loaded WebView package info through the hidden
     * {@code WebViewFactory} API.
     *
     * @return the {@link PackageInfo}.
     */
    public static PackageInfo loadWebViewPackageInfo() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // This reflectively calls a hidden static method with a null receiver. Each reflection
        // failure propagates to the caller.
        return (PackageInfo) Class.forName("android.webkit.WebViewFactory")
            .getMethod("getLoadedPackageInfo")
            .invoke(null);
    }

    static {
        // DEFAULT_FLAG is set once here and is always 0.
        DEFAULT_FLAG = 0;

        Uri.parse("*");
        Uri.parse("");
    }
}
