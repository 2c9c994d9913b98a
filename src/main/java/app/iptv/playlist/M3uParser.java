/*
 * Constants and per-parse state for reading M3U playlists. SPLITTER turns " News; Sport/ Kids "
 * into News, Sport and Kids. TEMPLATE_PATTERN must match the whole string, which the leading and
 * trailing .* allow. CATCHUP_KEYS lists three attribute names in a fixed order.
 */
package app.iptv.playlist;

import app.catchup2.CatchupTemplate;

import java.util.regex.Pattern;

import org.slf4j.helpers.LimitEntriesLogger;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

public final class M3uParser {

    /**
     * Mutable state for one parse: a logger, a CatchupTemplate buffer and the current group name,
     * which is the only field that can be reassigned.
     */
    public static final class ParserState {
        public final LimitEntriesLogger logger = new LimitEntriesLogger("IptvM3uParser", 20);
        public final CatchupTemplate buffer = new CatchupTemplate();
        public String group;
    }

    /** Splits on ';', ',', '/' and '|', trimming whitespace and dropping empty parts. */
    public static final Splitter SPLITTER =
            Splitter.on(CharMatcher.anyOf(";,/|")).omitEmptyStrings().trimResults(CharMatcher.whitespace());

    /** Matches text that contains a %name% or %tvg% placeholder. */
    public static final Pattern TEMPLATE_PATTERN = Pattern.compile(".*((%name%)|(%tvg%)).*");

    /** Attribute names that carry the number of catchup days. */
    public static final ImmutableList<String> CATCHUP_KEYS = ImmutableList.of(
            "catchup-days",
            "timeshift",
            "tvg-rec");

    static {
        ImmutableSet.of(
                "tvg-shift",
                "catchup",
                "catchup-type",
                "catchup-source",
                "catchup-days",
                "timeshift",
                "tvg-rec",
                "tvg-lang",
                "tvg-language");
    }
}
