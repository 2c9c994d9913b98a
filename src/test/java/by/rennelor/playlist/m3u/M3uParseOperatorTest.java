/*
 * Tests the M3U parser on a three-channel playlist. parse splits the text into lines, drops empty
 * ones and passes them through M3uParseOperator, which groups each channel's tag lines and URL
 * into one segment. parseHeader folds the lines before the first #EXTINF into one header builder.
 * Stream request headers are read from the segment URL with UriUtils.parseUrlWithHeaders, and
 * catch-up placeholders are filled through a parser state's buffer.
 */
package by.rennelor.playlist.m3u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import app.catchup2.CatchupTimeRange;
import app.iptv.playlist.M3uParser.ParserState;
import app.playback3.LogErrorsFunction;
import by.rennelor.uri.UriUtils;
import io.reactivex.rxjava3.core.Flowable;
import java.util.Arrays;
import java.util.List;
import okhttp3.Headers;
import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;
import org.slf4j.LoggerFactory;

@RunWith(HostTestRunner.class)
public class M3uParseOperatorTest {

    /**
     * Each channel covers different input: pipe-appended headers, a catch-up source template, an
     * #EXTGRP line between #EXTINF and the URL, an #EXTVLCOPT option, and a duration of 0.
     */
    private static final String PLAYLIST = "#EXTM3U url-tvg=\"http://epg.example/guide.xml.gz\"\n"
            + "#EXTINF:-1 tvg-id=\"one.tv\" group-title=\"News\" tvg-logo=\"http://logo.example/one.png\""
            + " catchup=\"default\" catchup-days=\"3\",One TV\n"
            + "http://stream.example/one.m3u8|User-Agent=Test Agent\n"
            + "#EXTINF:-1 tvg-id=\"two.tv\" group-title=\"Sport\" tvg-logo=\"http://logo.example/two.png\""
            + " catchup=\"append\" catchup-source=\"?utc={utc}&lutc={lutc}\",Two TV\n"
            + "#EXTGRP:Sport HD\n"
            + "http://stream.example/two.ts|User-Agent=Other&Referer=http://ref.example/\n"
            + "#EXTINF:0 tvg-id=\"three.tv\" group-title=\"Movies\" tvg-logo=\"http://logo.example/three.png\","
            + "Three TV\n"
            + "#EXTVLCOPT:http-user-agent=VLC\n"
            + "http://stream.example/three.m3u8\n";

    private static List<M3uSegment> parse(String text) {
        // Every line of the result is kept except empty ones, so a trailing newline or a blank
        // line produces no element for the operator to see.
        return Flowable.fromArray(text.split("\n"))
                .filter(line -> !line.isEmpty())
                .lift(new M3uParseOperator())
                .toList()
                .blockingGet();
    }

    private static M3uHeader.HeaderBuilder parseHeader(String text) {
        // takeWhile stops at the first #EXTINF line, so only header lines reach the reducer, which
        // folds each into the same HeaderBuilder.
        M3uHeader.HeaderBuilder header = Flowable.fromArray(text.split("\n"))
                .takeWhile(line -> !line.startsWith("#EXTINF"))
                .reduce(new M3uHeader.HeaderBuilder(),
                        new LogErrorsFunction(LoggerFactory.getLogger("test")))
                .blockingGet();
        // build() is called for its checks, but the builder is what gets returned, so tests read
        // its attributes field afterwards.
        header.build();
        return header;
    }

    @Test
    public void parsesChannelsGroupsHeadersCatchupAndEpgUrl() throws Exception {
        app.iptv.playlist.Headers header = parseHeader(PLAYLIST).attributes;
        assertEquals("url-tvg", header.name(0));
        assertEquals("http://epg.example/guide.xml.gz", header.value(0));

        List<M3uSegment> channels = parse(PLAYLIST);
        // There is one segment per URL line, so the #EXTM3U header line adds none.
        assertEquals(3, channels.size());

        M3uSegment one = channels.get(0);
        assertEquals("One TV", one.getTitle());
        // The duration is the number right after "#EXTINF:", here -1.
        assertEquals(-1F, one.getDuration(), 0F);
        assertEquals("one.tv", one.getAttribute("tvg-id"));
        assertEquals("News", one.getAttribute("group-title"));
        assertEquals("http://logo.example/one.png", one.getAttribute("tvg-logo"));
        assertEquals("default", one.getAttribute("catchup"));
        assertEquals("3", one.getAttribute("catchup-days"));
        // The part before the first '|' is the stream URL and the rest is parsed as headers, so
        // the value "Test Agent" keeps its space.
        Pair<String, Headers> url = UriUtils.parseUrlWithHeaders(one.getUrl());
        assertEquals("http://stream.example/one.m3u8", url.first);
        assertEquals("Test Agent", url.second.get("User-Agent"));

        M3uSegment two = channels.get(1);
        assertEquals("Sport", two.getAttribute("group-title"));
        // The #EXTGRP line is stored in the attribute map under the tag name without '#',
        // separately from the group-title attribute.
        assertEquals("Sport HD", two.getAttributeMap().get("EXTGRP").value(0));
        Pair<String, Headers> url2 = UriUtils.parseUrlWithHeaders(two.getUrl());
        // Headers after '|' are split on '&', so "Other&Referer=..." yields two headers.
        assertEquals("Other", url2.second.get("User-Agent"));
        assertEquals("http://ref.example/", url2.second.get("Referer"));
        // The catch-up source is filled from the programme's time range.
        CatchupTimeRange range = new CatchupTimeRange(1_700_000_000_000L, 3_600_000L);
        // {utc} becomes the range start in seconds, 1_700_000_000_000 / 1000 = 1700000000, and
        // {lutc} becomes range.now in seconds. A fresh ParserState is enough, since only its
        // buffer's placeholder filling is used.
        assertEquals("?utc=1700000000&lutc=" + range.now / 1000,
                new ParserState().buffer.applyPlaceholders(two.getAttribute("catchup-source"), range));

        M3uSegment three = channels.get(2);
        assertEquals("Movies", three.getAttribute("group-title"));
        assertEquals(0F, three.getDuration(), 0F);
        // Channel three has no catchup attribute, so the lookup returns null rather than an empty
        // string.
        assertNull(three.getAttribute("catchup"));
        // #EXTVLCOPT is split at '=' into a header name and value under its own tag.
        app.iptv.playlist.Headers vlc = three.getAttributeMap().get("EXTVLCOPT");
        assertEquals("http-user-agent", vlc.name(0));
        assertEquals("VLC", vlc.value(0));
        // A URL with no '|' gives null, not a pair with empty headers.
        assertNull(UriUtils.parseUrlWithHeaders(three.getUrl()));
        // Headers may also be separated by '|'.
        assertEquals("b", UriUtils.parseUrlWithHeaders("http://stream.example/x.ts|A=a|B=b").second.get("B"));
    }

    @Test
    public void textWithoutHeaderStillGivesChannelsAndEmptyTextGivesNone() {
        // The text after the first newline is the playlist without its #EXTM3U line.
        String noHeader = PLAYLIST.substring(PLAYLIST.indexOf('\n') + 1);
        assertEquals(3, parse(noHeader).size());
        // With no header line, the builder collects no attributes, and the channels still parse.
        assertEquals(0, parseHeader(noHeader).attributes.namesAndValues.length);

        // Splitting "" gives one empty line, which the filter drops, so the operator sees no input
        // and emits no segments.
        assertTrue(parse("").isEmpty());
        // A duplicated header line is only logged; an #EXTINF line without a title is logged and
        // its URL still completes a segment, with no title.
        List<M3uSegment> untitled = parse("#EXTM3U\n#EXTINF:-1,\nhttp://stream.example/x.ts");
        assertEquals(1, untitled.size());
        assertNull(untitled.get(0).getTitle());
        assertEquals("http://stream.example/x.ts", untitled.get(0).getUrl());
        // A title may hold commas: it is all that follows the first comma outside quotes.
        assertEquals("News, Weather", parse("#EXTM3U\n#EXTINF:-1 tvg-name=\"a,b\",News, Weather\n"
                + "http://stream.example/x.ts").get(0).getTitle());
    }
}
