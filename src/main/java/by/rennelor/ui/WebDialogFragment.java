/*
 * Shows a URL taken from the fragment arguments in a WebView that fills a dialog. onCreate picks
 * the title style and analytics screen name from the arguments, and onCreateView builds and
 * configures the WebView and starts loading. After that, onStart stretches the dialog window,
 * onResume reports the screen, and onDestroyView destroys the WebView. LoggingWebViewClient logs
 * load errors and hands youtube.com links to an external app. Arguments must be set before
 * onCreate, because requireArguments throws otherwise, and a dismiss is forwarded to the optional
 * listener field.
 */
package by.rennelor.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.webkit.WebViewClientCompat;

import androidx.webkit.WebResourceErrorCompat;
import androidx.webkit.WebViewFeature;

import analytics.Analytics;

import by.rennelor.soltedor.R;

import app.error.ErrorMessage;

import app.events.PairFactory;
import app.events.YoutubeOpened;

import com.google.common.base.Strings;


import app.toast.ToastUtils;

import app.util.ExternalAppUtils;


import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebDialogFragment extends SafeDismissDialogFragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = requireArguments();

        // A missing or empty title selects STYLE_NO_TITLE, which removes the title area; theme 0
        // keeps the default dialog theme.
        int styleId = Strings.isNullOrEmpty(args.getString(ARG_TITLE)) ? STYLE_NO_TITLE : STYLE_NORMAL;
        setStyle(styleId, 0);

        String screenName = args.getString(ARG_ANALYTICS_SCREEN_NAME);

        if (!Strings.isNullOrEmpty(screenName)) {
            // Otherwise analyticsScreenName keeps its default, the simple name of the runtime
            // class.
            analyticsScreenName = screenName;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();

        String title = args.getString(ARG_TITLE);

        // requireNonNull throws NullPointerException if getDialog returns null, so this fragment
        // has to be shown as a dialog.
        Objects.requireNonNull(getDialog()).setTitle(title);

        Context context = requireContext();

        try {
            // Construction and setup sit inside the try so that any failure is reported to the
            // user and to analytics instead of propagating.
            webView = new WebView(context);
            webView.setSoundEffectsEnabled(true);

            WebSettings webSettings = webView.getSettings();

            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);

            LOG.debug("WebView settings: javascript: {} (auto open window: {}), cache: {}, database: {}, dom-storage: {}",
                    true,
                    true,
                    true,
                    true,
                    true);

            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new LoggingWebViewClient());

        } catch (Exception e) {
            LOG.error("Failed to create WebView\n", e);
            ToastUtils.showError(context, ErrorMessage.create(e)
                    .setTitle(R.string.err_cant_create_webview)
                    .build(context));

            Analytics
                    .hub()
                    .notifyError(e);
            // Returning null gives the dialog no content view; the toast is the only feedback the
            // user gets.
            return null;
        }

        String url = args.getString(ARG_URL);
        LOG.debug("Loading web content from {}", url);

        // Loading is asynchronous and begins before the view is attached to the dialog.
        webView.loadUrl(url);
        return webView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // webView is null when onCreateView never assigned it, for example when the WebView
        // constructor threw.
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Dispatched on every resume, so returning to the dialog reports the screen again.
        Analytics
                .hub()
                .dispatch(PairFactory.create(analyticsScreenName, null));
    }

    @Override
    public final void onStart() {
        super.onStart();

        Window window = Objects.requireNonNull(getDialog()).getWindow();

        if (window != null) {
            // MATCH_PARENT in both dimensions makes the dialog fill the screen; the window is
            // available here after super.onStart.
            window
                    .setLayout(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT);
        } else {
            LOG.error("Dialog does not have window. Can't update layout. Ignore.");
        }
    }

    @Override
    public final void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        if (onDismissListener != null) {
            // The listener is optional and runs after DialogFragment has handled the dismiss
            // itself.
            onDismissListener.onDismiss(dialog);
        }
    }

    public static final Logger LOG = LoggerFactory.getLogger("WebDialogFragment");

    public static final class LoggingWebViewClient extends WebViewClientCompat {
        @Override
        public final void onReceivedError(@NonNull WebView view, @NonNull WebResourceRequest request, @NonNull WebResourceErrorCompat error) {

            // These defaults stay in the log line when the WebView does not support reading the
            // error code or description.
            int errorCode = -1;
            CharSequence errorMessage = "unknown";

            if (WebViewFeature.isFeatureSupported("WEB_RESOURCE_ERROR_GET_CODE")) {
                errorCode = error.getErrorCode();
            }

            if (WebViewFeature.isFeatureSupported("WEB_RESOURCE_ERROR_GET_DESCRIPTION")) {
                errorMessage = error.getDescription();
            }

            LOG.warn("WebView got error for {} {}. Error: {} {}",
                    request.getMethod(), request.getUrl(), errorCode, errorMessage);

            // forward main frame errors to the legacy callback
            if (WebViewFeature.isFeatureSupported("WEB_RESOURCE_ERROR_GET_CODE")
                    && WebViewFeature.isFeatureSupported("WEB_RESOURCE_ERROR_GET_DESCRIPTION")
                    && request.isForMainFrame()) {
                // Only main-frame errors reach the four-argument callback, and only when both code
                // and description can be read; subresource errors are just logged.
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        }

        @Override
        public final void onReceivedHttpError(@NonNull WebView view, @NonNull WebResourceRequest request, @NonNull WebResourceResponse errorResponse) {
            // HTTP errors such as a 404 are only logged, and the WebView still shows the response
            // page.
            int errorCode = errorResponse.getStatusCode();
            String errorMessage = errorResponse.getReasonPhrase();
            LOG.warn("WebView got http error for {} {}. Error: {} {}",
                    request.getMethod(), request.getUrl(), errorCode, errorMessage);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (Strings.isNullOrEmpty(host)) {
                // URLs without a host go to the WebView, which loads them itself.
                return false;
            }

            if (host.endsWith("youtube.com")) {
                // got youtube url. Open in YouTube app
                LOG.debug("Got YouTube url. Try to open with system app");
                try {
                    String youtubePackage = ExternalAppUtils.openInYoutube(view.getContext(), uri);
                    Analytics
                            .hub()
                            .dispatch(new YoutubeOpened(url, youtubePackage));
                    // Returning true stops the WebView from loading the URL because the external
                    // app has taken it.
                    return true;
                } catch (Exception e) {
                    // After a failure, control falls through to return false, so the WebView loads
                    // the page itself.
                    LOG.error("Failed to open YouTube url in system app\n", e);
                    Analytics
                            .hub()
                            .notifyError(e);
                }
            }

            return false;
        }
    }

    /**
     * Uses the runtime class, so a subclass reports its own simple name unless the arguments
     * supply a screen name.
     */
    public String analyticsScreenName = this.getClass().getSimpleName();
    public WebView webView;
    /**
     * Set by the caller; when it is null, a dismiss is not forwarded.
     */
    public DialogInterface.OnDismissListener onDismissListener;

    /**
     * Argument keys read from the Bundle in onCreate and onCreateView.
     */
    private static final String ARG_TITLE = "arg.webdialog.title";
    private static final String ARG_URL = "arg.webdialog.url";
    private static final String ARG_ANALYTICS_SCREEN_NAME = "arg.webdialog.analytics.screen_name";


}
