/*
 * Opens external and in-app web pages from an activity. A remote-config URL is either handed to
 * the system as a view intent or shown inside a web dialog fragment. Failures are caught, shown to
 * the user as a toast and reported to the analytics error hub rather than thrown. Named pages go
 * through openPage, which builds the URL from a template and resolves the title and screen name
 * from a PageSpec.
 */
package app.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import by.rennelor.soltedor.R;
import by.rennelor.ui.WebDialogFragment;

import analytics.Analytics;
import app.error.ErrorMessage;
import app.toast.ToastUtils;

import com.google.common.collect.ImmutableMap;

import org.apache.commons.lang3.text.StrBuilder;
import org.apache.commons.lang3.text.StrSubstitutor;

/**
 * Launches web page windows like FAQ, Change Log and others.
 */
public final class WebPageLauncher {

  /**
   * String resource ids for a named page: titleRes becomes the dialog title and folderIdRes
   * becomes the analytics screen name.
   */
  public static final class PageSpec {

    @StringRes
    final int folderIdRes;
    @StringRes
    final int titleRes;

    public PageSpec(@StringRes int folderIdRes, @StringRes int titleRes) {
      this.folderIdRes = folderIdRes;
      this.titleRes = titleRes;
    }
  }

  private static final PageSpec FAQ = new PageSpec(R.string.fb_screen_name_faq, R.string.iptv_main_faq_title);
  private static final PageSpec CHANGE_LOG = new PageSpec(R.string.fb_screen_name_whatsnew, R.string.iptv_main_whats_new_title);

  public static void openLiveChannels(FragmentActivity activity) {
    // A null or unhandled URL ends in the catch: Uri.parse throws NullPointerException on null,
    // and having no matching activity throws ActivityNotFoundException; the error toast uses a
    // fixed title resource.
    final String url = Analytics.remoteConfig().getString("cfg_live_channels_url");

    try {
      activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    } catch (ActivityNotFoundException | SecurityException | NullPointerException ex) {
      ErrorMessage.Builder error = ErrorMessage.create(ex);
      error.titleResId = R.string.err_open_in_google_play_title;
      ToastUtils.showError(activity, error.build(activity));

      Analytics.hub().notifyError(ex);
    }
  }

  public static void showWebPage(FragmentActivity activity, String url, String title, String trackingName) {
    // Taken before the try so the failure message can still be formatted if showing the dialog
    // throws.
    Context appContext = activity.getApplicationContext();
    try {
      FragmentManager fragmentManager = activity.getSupportFragmentManager();

      WebDialogFragment fragment = new WebDialogFragment();

      Bundle args = new Bundle();
      args.putString("arg.webdialog.url", url);
      args.putString("arg.webdialog.title", title);
      args.putString("arg.webdialog.analytics.screen_name", trackingName);
      fragment.setArguments(args);

      // Any exception from creating or showing the dialog is caught below, so callers never see
      // it.
      fragment.show(fragmentManager, "web_page");
    } catch (Exception ex) {
      // The failure toast embeds the page title and URL as format arguments.
      ToastUtils.showText(activity, appContext.getString(
          R.string.iptv_main_error_failed_to_open_page, title, url
      ));
      Analytics.hub().notifyError(ex);
    }
  }

  private static void openPage(FragmentActivity activity, PageSpec spec) {
    // url template from remote config.
    String pathTemplate = Analytics.remoteConfig().getString("cfg_whats_new_url");
    // now substitute params.
    StrSubstitutor pathSubstitutor =
        new StrSubstitutor(ImmutableMap.of("version", "0.5.4.0"));

    // With a null template the URL stays null and is passed on as it is.
    String path = null;
    if (pathTemplate != null) {
      StrBuilder builder = new StrBuilder().append(pathTemplate);
      // replaceIn rewrites ${version} placeholders in the builder in place; text without
      // placeholders is left unchanged.
      pathSubstitutor.replaceIn(builder);

      path = builder.toString();
    }

    final Context appContext = activity.getApplicationContext();

    String url = path;
    String title = appContext.getString(spec.titleRes);
    String trackingName = appContext.getString(spec.folderIdRes);

    showWebPage(activity, url, title, trackingName);
  }

  /** Same as showWebPage. */
  public static void open(FragmentActivity activity, String url, String title, String trackingName) {
    showWebPage(activity, url, title, trackingName);
  }

  /** Same as openLiveChannels: the Live Channels page the remote config names. */
  public static void openLiveChannelsInPlayStore(FragmentActivity activity) {
    openLiveChannels(activity);
  }

  /**
   * Shows the change-log page through openPage.
   */
  public static void openWhatsNew(FragmentActivity activity) {
    openPage(activity, CHANGE_LOG);
  }
}
