// Stand-in for DeepLinkUri of com.airbnb:deeplinkdispatch (5.x/6.x line), which the registry does
// not serve: a parsed deep link URI (scheme, host, decoded path segments and query parameters).
// Two DeepLinkUri are equal when their strings are.
package com.airbnb.deeplinkdispatch;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class DeepLinkUri {

    private final String url;
    private final String scheme;
    private final String host;
    private final List<String> pathSegments;
    private final Map<String, List<String>> queryParameters;

    private DeepLinkUri(String url, String scheme, String host, List<String> pathSegments,
            Map<String, List<String>> queryParameters) {
        this.url = url;
        this.scheme = scheme;
        this.host = host;
        this.pathSegments = pathSegments;
        this.queryParameters = queryParameters;
    }

    /** The parsed URI, or null when the string is no absolute URI. */
    public static DeepLinkUri parse(String url) {
        URI uri;
        try {
            // java.net.URI refuses unescaped characters such as a space, so such strings give null
            // here, whereas the library's own parser percent-encodes them and accepts the URI.
            uri = new URI(url);
        } catch (URISyntaxException e) {
            return null;
        }
        if (uri.getScheme() == null || uri.isOpaque()) {
            return null;
        }
        String host = uri.getHost();
        if (host == null) {
            // hosts that java.net.URI does not take as server names (for example with '_')
            String authority = uri.getRawAuthority();
            host = authority == null ? "" : authority.replaceFirst("^.*@", "").replaceFirst(":\\d*$", "");
        }
        List<String> segments = new ArrayList<>();
        String rawPath = uri.getRawPath();
        if (rawPath != null) {
            for (String segment : rawPath.split("/")) {
                if (!segment.isEmpty()) {
                    segments.add(percentDecode(segment));
                }
            }
        }
        Map<String, List<String>> query = new LinkedHashMap<>();
        String rawQuery = uri.getRawQuery();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int equals = pair.indexOf('=');
                String name = queryDecode(equals < 0 ? pair : pair.substring(0, equals));
                String value = equals < 0 ? null : queryDecode(pair.substring(equals + 1));
                query.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }
        return new DeepLinkUri(url, uri.getScheme().toLowerCase(Locale.US), host.toLowerCase(Locale.US),
                Collections.unmodifiableList(segments), query);
    }

    public String scheme() {
        return scheme;
    }

    public String host() {
        return host;
    }

    public List<String> pathSegments() {
        return pathSegments;
    }

    public Set<String> queryParameterNames() {
        return Collections.unmodifiableSet(queryParameters.keySet());
    }

    /** The first value of the query parameter, or null. */
    public String queryParameter(String name) {
        List<String> values = queryParameters.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static String percentDecode(String encoded) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(encoded.length());
        int i = 0;
        while (i < encoded.length()) {
            int c = encoded.codePointAt(i);
            if (c == '%' && i + 2 < encoded.length()) {
                int high = Character.digit(encoded.charAt(i + 1), 16);
                int low = Character.digit(encoded.charAt(i + 2), 16);
                if (high >= 0 && low >= 0) {
                    out.write((high << 4) | low);
                    i += 3;
                    continue;
                }
            }
            byte[] bytes = new String(Character.toChars(c)).getBytes(StandardCharsets.UTF_8);
            out.write(bytes, 0, bytes.length);
            i += Character.charCount(c);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String queryDecode(String encoded) {
        try {
            return URLDecoder.decode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return percentDecode(encoded);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeepLinkUri && ((DeepLinkUri) o).url.equals(url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public String toString() {
        return url;
    }
}
