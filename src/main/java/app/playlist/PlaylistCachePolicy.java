/*
 * Builds one shared OkHttp CacheControl for playlist requests: a cached response counts as fresh
 * for one minute and may still be used up to ten minutes stale.
 */
package app.playlist;

import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;

public final class PlaylistCachePolicy {

    public static final CacheControl DEFAULT_CACHE_POLICY;

    static {
        CacheControl.Builder builder = new CacheControl.Builder();
        TimeUnit unit = TimeUnit.MINUTES;
        // Ten minutes in seconds, clamped to the int range.
        long toSeconds = unit.toSeconds(10);
        builder.maxStale(toSeconds > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) toSeconds, TimeUnit.SECONDS);
        // maxAge takes the unit directly, so this is one minute.
        builder.maxAge(1, unit);
        DEFAULT_CACHE_POLICY = builder.build();
    }
}
