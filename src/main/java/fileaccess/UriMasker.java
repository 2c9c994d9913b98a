/*
 * Makes copies of remote uris fit for logging, with asterisks in place of the user info, every
 * path segment but the last, and the whole query. Null and local uris are returned unchanged.
 */
package fileaccess;

import android.net.Uri;
import android.text.TextUtils;

import by.rennelor.uri.UriUtils;

import java.util.Locale;
import java.util.regex.Pattern;

import com.google.common.base.Strings;

public final class UriMasker {
  public static final Pattern ANY_CHAR_PATTERN = Pattern.compile("(?s).");

  public static Uri maskUriString(String uri) {
    return maskUri(uri != null ? Uri.parse(uri) : null);
  }

  public static Uri maskUri(Uri uri) {
    if (uri == null || UriUtils.isLocalUri(uri)) {
      return uri;
    }

    // mask auth
    final String userInfo = uri.getEncodedUserInfo();
    if (!Strings.isNullOrEmpty(userInfo)) {
      String maskedAuth;
      // check for username:password pair
      final int idx = userInfo.indexOf(':');
      // For "user:pass", substring(idx) keeps the colon, so ":pass" masks to "***" as well and the
      // result is "***:***".
      if (idx != -1) {
        maskedAuth = String.format(Locale.US,
            "%s:%s", maskString(userInfo.substring(0, idx)), maskString(userInfo.substring(idx)));
      } else {
        maskedAuth = maskString(userInfo);
      }

      //noinspection ConstantConditions
      maskedAuth += uri.getEncodedAuthority().substring(userInfo.length());

      uri = uri.buildUpon().encodedAuthority(maskedAuth).build();
    }

    // mask used password in uri's path (for example 'Xtream Codes' url)
    String path = uri.getEncodedPath();
    if (path != null) {
      String[] segments = path.split("/");
      if (segments.length > 1) {
        for (int i = 0; i < segments.length - 1; ++i) {
          segments[i] = maskString(segments[i]);
        }

        path = TextUtils.join("/", segments);
      }
      uri = uri.buildUpon().encodedPath(path).build();
    }

    // mask query part
    final String query = uri.getQuery();
    if (query != null) {
      uri = uri.buildUpon().query("***").build();
    }

    return uri;
  }

  public static String maskString(String partToMask) {
    // Replaces the value with up to three asterisks
    return ANY_CHAR_PATTERN.matcher(
        partToMask.substring(0, Math.min(partToMask.length(), 3))).replaceAll("*");
  }
}
