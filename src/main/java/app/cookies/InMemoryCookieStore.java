/*
 * Cookies are stored in a map from a host-only key to a list. Every public method synchronizes on
 * the store instance. Lookups do not use the key: get scans every list and selects by the cookie's
 * own domain and path, pruning expired cookies as it goes.
 */
package app.cookies;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cookies held in memory only, by the host they came from. Expired cookies are dropped when read.
 */
public final class InMemoryCookieStore implements CookieStore {

    /**
     * A LinkedHashMap keeps hosts in first-insertion order, which sets the order of returned
     * cookies, and it also accepts the null key that hostKey yields for hostless URIs.
     */
    public final Map<URI, List<HttpCookie>> cookies = new LinkedHashMap<>();

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        if (cookie == null) {
            throw new NullPointerException("cookie is null");
        }
        URI key = hostKey(uri);
        List<HttpCookie> list = cookies.get(key);
        if (list == null) {
            list = new ArrayList<>();
            cookies.put(key, list);
        }
        // A cookie with the same name, domain and path replaces the stored one.
        list.remove(cookie);
        // Because the old copy is removed first, a replaced cookie moves to the end of its host's
        // list.
        list.add(cookie);
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        if (uri == null) {
            throw new NullPointerException("uri is null");
        }
        List<HttpCookie> result = new ArrayList<>();
        String host = uri.getHost();
        // Lists under every key are checked, so a cookie received from one host is returned for
        // any other host its domain matches. Expired cookies are pruned even when the URI has no
        // host.
        for (List<HttpCookie> list : cookies.values()) {
            Iterator<HttpCookie> iterator = list.iterator();
            while (iterator.hasNext()) {
                HttpCookie cookie = iterator.next();
                if (cookie.hasExpired()) {
                    iterator.remove();
                } else if (host != null && matches(cookie, host, uri) && !result.contains(cookie)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        List<HttpCookie> result = new ArrayList<>();
        for (List<HttpCookie> list : cookies.values()) {
            Iterator<HttpCookie> iterator = list.iterator();
            while (iterator.hasNext()) {
                HttpCookie cookie = iterator.next();
                if (cookie.hasExpired()) {
                    iterator.remove();
                } else if (!result.contains(cookie)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    @Override
    public synchronized List<URI> getURIs() {
        // Keys whose lists were emptied by remove or expiry pruning are still returned, possibly
        // including null.
        return new ArrayList<>(cookies.keySet());
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        if (cookie == null) {
            throw new NullPointerException("cookie is null");
        }
        List<HttpCookie> list = cookies.get(hostKey(uri));
        return list != null && list.remove(cookie);
    }

    @Override
    public synchronized boolean removeAll() {
        // This is true whenever any key exists, even if every list under it is empty.
        boolean changed = !cookies.isEmpty();
        cookies.clear();
        return changed;
    }

    private static boolean matches(HttpCookie cookie, String host, URI uri) {
        String domain = cookie.getDomain();
        // A cookie without a domain matches every host.
        boolean hostMatches = domain == null ? true : HttpCookie.domainMatches(domain, host);
        if (!hostMatches) {
            return false;
        }
        String path = cookie.getPath();
        // A missing or empty URI path counts as "/". The match is a plain prefix test, so cookie
        // path "/app" also matches "/application".
        String uriPath = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        return path == null || uriPath.startsWith(path);
    }

    private static URI hostKey(URI uri) {
        if (uri == null || uri.getHost() == null) {
            return null;
        }
        try {
            return new URI("http", uri.getHost(), null, null);
        } catch (URISyntaxException e) {
            // If the key cannot be built, the full URI becomes the key, keeping its scheme and
            // path.
            return uri;
        }
    }
}
