/*
 * Turns a playlist source string into a short label that hides most of the URI. Content URIs show
 * the provider's display name, and ftp and file URIs show their last path segment. Non-local URIs
 * whose host is local show only the scheme. Anything else shows its host, plus the first path
 * segment for known URL shorteners.
 */
package app.playlist;

import android.content.Context;
import android.net.Uri;
import android.provider.OpenableColumns;

import by.rennelor.uri.UriUtils;

import checks.Assertions;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import fileaccess.ContentResolverUtils;

import java.util.List;
import java.util.Locale;

import paths.PathUtils;

import app.util.StringUtils;

public final class PlaylistSourceLabel {

    /**
     * Hosts of known URL shorteners; for them the first path segment is kept as well.
     */
    public static final ImmutableList<String> SHORTENER_HOSTS = ImmutableList.of(
        "bit.ly",
        "bit.do",
        "tinyurl.com",
        "goo.gl",
        "ow.ly",
        "is.gd",
        "xl2s.io"
    );

    /**
     * Lazily built set of SHORTENER_HOSTS for lookups, created once on first use under the class
     * lock.
     */
    public static ImmutableSet<String> shortenerHostsCache = null;

    /**
     * Returns null when a content URI has no display name or may not be queried. The other
     * branches always return a label. A URI without a host can yield null from the final branch,
     * since ImmutableSet.contains(null) is false and getHost() is then returned as is.
     */
    public static String describeSource(Context context, String source) {
        Assertions.assertNotNull(source);
        final Uri sourceUri = Uri.parse(source);

        final String scheme = sourceUri.getScheme();
        Assertions.assertNotNull(scheme);

        if (UriUtils.isContentUri(sourceUri)) {

            String displayName = null;
            try {

                // Needs a Context for the query. A SecurityException from lacking permission is
                // caught below and handled like a missing name.
                displayName = ContentResolverUtils.queryColumnString(context, sourceUri, OpenableColumns.DISPLAY_NAME, null, null);

            } catch (SecurityException e) { // No permissions? whatever...
                displayName = null;
            }

            if (StringUtils.isEmpty(displayName)) {
                return null;
            } else {
                return String.format(Locale.US, "%s://.../%s", scheme, displayName);
            }
        } else if ("ftp".equals(scheme) || UriUtils.isFileUri(sourceUri)) {
            // basically $SCHEME://.../LAST_PATH_SEGMENT
            final String path = sourceUri.getPath();
            final String lastPathSegment = PathUtils.lastSegment(path);

            return String.format(Locale.US, "%s://.../%s", scheme, lastPathSegment);
        } else if (!UriUtils.isLocalUri(sourceUri) && isLocalHost(sourceUri)) {
            // Local host: only the scheme is shown.
            return String.format(Locale.US, "%s://...", scheme);
        } else {

            final String host = sourceUri.getHost();
            if (shortenerHostsCache == null) {
                synchronized (PlaylistSourceLabel.class) {
                    if (shortenerHostsCache == null) {
                        shortenerHostsCache = ImmutableSet.copyOf(SHORTENER_HOSTS);
                    }
                }
            }
            if (shortenerHostsCache.contains(host)) {
                List<String> paths = sourceUri.getPathSegments();
                if (paths == null || paths.isEmpty()) {
                    return host;
                }
                return String.format(Locale.US, "%s/%s", host, paths.get(0));
            } else {
                return host;
            }
        }
    }

    /**
     * Whether the uri's host is "localhost", the IPv6 loopback or matches the local IP pattern.
     */
    private static boolean isLocalHost(Uri uri) {
        final String host = uri.getHost();
        // A URI with an empty or missing host is never treated as local.
        if (StringUtils.isEmpty(host)) {
            return false;
        }
        // "localhost" is matched ignoring case, while "::1" must match exactly.
        return LOCALHOST.equalsIgnoreCase(host) || LOOPBACK.equals(host) || UriUtils.LOCAL_IP_PATTERN.matcher(host).matches();
    }

    private static final String LOCALHOST = "localhost";
    private static final String LOOPBACK = "::1";
}
