/*
 * Finishes immediately in onCreate after logging how it was launched. When the "is_deep_link_flag"
 * extra is true, it logs the "deep_link_uri" extra at debug level as an expected no-op. Otherwise
 * it logs a warning that the activity was created unexpectedly.
 */
package by.rennelor.deep;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AppDeepLink
public final class DeepLinkHeadlessActivity extends FragmentActivity {

  public static final Logger LOG = LoggerFactory.getLogger("DeepLinkHeadlessActivity");

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    boolean isDeepLink = intent.getBooleanExtra("is_deep_link_flag", false);
    if (isDeepLink) {
      BaseBundle bundle = intent.getExtras();
      String deepLink = bundle == null ? null : bundle.getString("deep_link_uri");

      LOG.debug("Got the deep link: {}. It's expected to be no-op. Ignore.", deepLink);

    } else {
      LOG.warn("Activity was created unexpectedly");
    }

    finish();
  }
}
