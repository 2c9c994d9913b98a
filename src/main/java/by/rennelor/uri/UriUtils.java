package by.rennelor.uri;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;

import app.util.StringUtils;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.regex.Pattern;

import org.slf4j.LoggerFactory;

import okhttp3.Headers;

public final class UriUtils {

    /**
     * Returns a resource content URI with provided resource name.
     * This will point to a resource in the provided packgage
     * name like a res/raw/resource file.
     * <p>
     * Source example:
     * res/raw/video_sample.mp4
     * <p>
     * will be parsed with provided {@code resourceName}: raw/video_sample.mp4
     * <p>
     * resulting URI:
     * android.resource://{package name}/raw/video_sample.mp4
     */
    public static String getResourceUrl(@NonNull Context context, @NonNull String resourceName) {
        return String.format(Locale.US, "%s://%s/%s",
                ContentResolver.SCHEME_ANDROID_RESOURCE,
                context.getPackageName(),
                resourceName);
    }

    public static boolean isLocalUri(Uri uri) {
        // A URI with a null scheme matches none of the checks and is not local.
        return UriUtils.isFileUri(uri)
                || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme())
                || UriUtils.isContentUri(uri);
    }

    public static boolean isContentUri(Uri uri) {
        return ContentResolver.SCHEME_CONTENT.equals(uri.getScheme());
    }

    public static boolean isFileUri(Uri uri) {
        return ContentResolver.SCHEME_FILE.equals(uri.getScheme());
    }

    /**
     * Split url to base url and its optional headers.
     * Headers are parsed as query parameters with separator equal to 0x7C.
     * <p/>
     * Simple case:
     * <p/>
     * virtual_stream|Referer=http://foo.com|User-agent=bar
     * <p/>
     * will be split like:
     * <p/>
     * <ol>
     * <li><b>virtual_stream</b> for base url</li>
     * <li><b>Referer=http://foo.com Usere-Agent=bar</b> for headers</li>
     * </ol>
     */
    public static Pair<String, Headers> parseUrlWithHeaders(String url) throws BadUrlException {
        // Only the first '|' splits. Later '|' characters stay in the header part. With no
        // separator, null is returned, not an exception.
        int pivot = url.indexOf('|');

        if (pivot == -1) {
            /* No separator. Unsupported case. */
            return null;
        }

        String baseUrl = url.substring(0, pivot);
        Headers headers = Headers.of();

        // When nothing follows the separator, headers stay empty.
        String headersParameter = url.substring(pivot + 1).trim();
        if (!headersParameter.isEmpty()) {
            try {
                // The whole header part is URL-decoded before splitting, so "%3D" becomes "=" and
                // '+' becomes a space. For example, "a%3Db" parses as "a=b".
                headersParameter = URLDecoder.decode(headersParameter, "UTF-8");
                try {
                    headers = Headers.of(headersParser.split(headersParameter));
                } catch (IllegalArgumentException e) {
                    // A parser rejection becomes a checked BadUrlException, so callers must handle
                    // malformed headers.
                    throw new BadUrlException(e);
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported, so this path keeps the base URL and drops only the
                // headers.
                LoggerFactory.getLogger("UriUtils").error("Failed to decode headers [{}] from url. Drop them", headersParameter);
            } catch (IllegalArgumentException e) {
                throw new BadUrlException(e);
            }
        }

        return new Pair<>(baseUrl, headers);
    }

    public static boolean isHttpUrl(String url) {
        int start = StringUtils.skipWhitespace(0, url);
        return UriUtils.startsWithIgnoreCase(start, url, "https:") || UriUtils.startsWithIgnoreCase(start, url, "http:");
    }

    public static boolean startsWithIgnoreCase(int start, String string, String prefix) {
        // regionMatches returns false, not an exception, when the prefix runs past the end of the
        // string.
        return string.regionMatches(true, start, prefix, 0, prefix.length());
    }

    public static final Splitter.MapSplitter headersParser =
            Splitter.on(
                            CharMatcher.anyOf("&|"))
                    .trimResults(CharMatcher.whitespace())
                    .withKeyValueSeparator(
                    Splitter.on(
                            CharMatcher.is('='))
                            .trimResults(CharMatcher.whitespace().or(CharMatcher.is('"'))));

    // Primitive regex IP check: starts from 127.
    public static final Pattern LOCAL_IP_PATTERN = Pattern.compile("127.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}");

    public static final class BadUrlException extends Exception {
        public BadUrlException(IllegalArgumentException e) {
            super("Failed to parse headers from url", e);
        }
    }
}
