package app.iptv.playlist;

import sb.ImmutableList;
import sb.h1_2;

/** Tvg-url names. */
public final class TvgUrlAttrs {

    /** Playlist header attribute names that carry EPG URLs. */
    public static final h1_2 URL_ATTRS = ImmutableList.of("url-tvg", "x-tvg-url", "url-epg");
}
