package app.playlist;

import java.util.concurrent.TimeUnit;

import sj.e_2;

/**
 * Holds one shared policy, built once when the class loads.
 */
public final class PlaylistCachePolicy {

    public static final e_2 DEFAULT_CACHE_POLICY;

    static {
        e_2.a_2 builder = new e_2.a_2();
        TimeUnit unit = TimeUnit.MINUTES;
        // Ten minutes in seconds, clamped to the int range.
        long toSeconds = unit.toSeconds(10);
        // 10 minutes is 600 seconds, far below Integer.MAX_VALUE, so the clamp never triggers at
        // this value.
        builder.b = toSeconds > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) toSeconds;
        builder.a(1, unit);
        DEFAULT_CACHE_POLICY = new e_2(builder);
    }
}
