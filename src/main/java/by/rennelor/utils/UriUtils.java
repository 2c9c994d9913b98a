/*
 * Static helpers that classify Android Uris and URL strings by scheme, authority or host. They
 * also split a URL carrying request headers after '|' into the URL and its header pairs, and
 * correct the package authority of android.resource Uris. None of them keep state; isLoopbackUri
 * builds on isLocalUri, and isHttpUri builds on isHttpUrl.
 */
package by.rennelor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.google.common.base.Splitter;
import com.google.common.collect.z;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UriUtils {

    private static final Logger logger = LoggerFactory.getLogger(UriUtils.class.getSimpleName());

    private static final Pattern localIpPattern = Pattern.compile("127.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}");

    /**
     * Compares a region of the given String starting at toffset to the specified String,
     * ignoring the case of any letters. The locale is not considered.
     */
    public static boolean regionMatchesIgnoreCase(String s, int toffset,
            String other) {
        // This returns false rather than throwing when fewer than other.length() characters remain
        // after toffset, so short or empty input is simply not a match.
        return s.regionMatches(true, toffset, other, 0, other.length());
    }

    public static boolean isHttpUri(Uri uri) {
        return isHttpUrl (uri.toString());
    }

    public static boolean isHttpUrl(String url) {
        int offset = StringUtils.skipWhitespace(url, 0);
        return regionMatchesIgnoreCase (url, offset, "https:") || regionMatchesIgnoreCase (url, offset, "http:");
    }

    public static boolean isLocalUri(Uri uri) {
        Checks.checkNotNull (uri);

        return isFileUri(uri) || isAndroidResourceUri(uri) || isContentUri(uri);
    }

    public static boolean isFileUri(Uri uri) {
        Checks.checkNotNull (uri);

        String scheme = uri.getScheme();
        return ContentResolver.SCHEME_FILE.equals(scheme);
    }

    public static boolean isAndroidResourceUri(Uri uri) {
        Checks.checkNotNull (uri);

        String scheme = uri.getScheme();
        return ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme);
    }

    public static boolean isContentUri(Uri uri) {
        Checks.checkNotNull (uri);

        String scheme = uri.getScheme();
        return ContentResolver.SCHEME_CONTENT.equals(scheme);
    }

    public static boolean isMediaDocumentUri(Uri uri) {
        // These authority checks compare the exact provider authority, so a null authority or any
        // other provider gives false.
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocumentUri(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    public static boolean isLoopbackUri(Uri uri) {
        boolean isLoop = false;
        // Local schemes never count as loopback, so only network-style uris reach the host test,
        // and an empty or missing host leaves the result false.
        if (!isLocalUri (uri)) {
            Checks.checkNotNull (uri);
            String host = uri.getHost();
            if (!TextUtils.isEmpty (host)) {
                isLoop = "localhost".equalsIgnoreCase (host) // localhost for loopback
                         || "::1"            .equals (host)  // ipv6 localhost
                         || localIpPattern.matcher(host).matches(); // ipv4 localhost
            }
        }

        return isLoop;
    }

    public static Pair<String, z<String, String>> parseUrlWithHeaders (String url)
            throws BadUrlException {
        int commandIdx = url.indexOf('|');

        if (commandIdx == -1) {
            return null;
        } else {
            String uri = url.substring(0, commandIdx);

            z<String, String> headers = z.f();
            String headersString = url.substring(commandIdx + 1).trim();

            if (!headersString.isEmpty()) {
                try {
                    // The whole header text is decoded before splitting, so an encoded "%26" or
                    // "%3D" becomes a real '&' or '=' separator, and '+' becomes a space.
                    headersString = URLDecoder.decode(headersString, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    logger.error("Failed to decode headers [{}] from url. Drop them", headersString);
                    return new Pair<>(uri, headers);
                }

                try {
                    headers = z.a(
                            Splitter.on('&')
                                    .a()
                                    .withKeyValueSeparator("=")
                                    .split(headersString));
                } catch (IllegalArgumentException e) {
                    // Guava's map splitter rejects an entry lacking '=', one with two '=', and a
                    // repeated key, so "a=1&b" or "a=1&a=2" fails here.
                    throw new BadUrlException("Failed to parse headers from url", e);
                }
            }

            return new Pair<>(uri, headers);
        }
    }

    public static final class BadUrlException extends Exception {
        public BadUrlException(String message, Throwable cause) {
            super (message, cause);
        }
    }

    /**
     * Replaces the authority of an android.resource uri with the app's package name if it differs.
     */
    public static Uri fixPackageName (Context context, Uri uri) {
        if (!isAndroidResourceUri (uri)) {
            return uri;
        }

        String uriAuthority = uri.getAuthority();
        String cResolverAuthority = context.getPackageName();
        if (!cResolverAuthority.equals (uriAuthority)) {
            Uri rcFixedUri = uri.buildUpon()
                .authority (cResolverAuthority)
                .build();
            logger.warn("Url {} has incorrect package name. Fix applied: {}", uri, rcFixedUri);
            return rcFixedUri;
        } else {
            return uri;
        }
    }
}
