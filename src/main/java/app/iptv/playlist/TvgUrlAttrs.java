package app.iptv.playlist;

import com.google.common.collect.ImmutableList;

/** Tvg-url names. */
public final class TvgUrlAttrs {

    /** Playlist header attribute names that carry EPG URLs. */
    public static final ImmutableList<String> URL_ATTRS = ImmutableList.of("url-tvg", "x-tvg-url", "url-epg");
}
