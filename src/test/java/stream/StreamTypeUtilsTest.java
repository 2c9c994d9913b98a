package stream;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

/** The player picks its media source from the stream type guessed from the channel URL. */
@RunWith(HostTestRunner.class)
public class StreamTypeUtilsTest {

    private static String detect(String uri) {
        return StreamTypeUtils.typeName(StreamTypeUtils.detectType(Uri.parse(uri)));
    }

    @Test
    public void schemesDecideBeforeThePath() {
        assertEquals("Udp", detect("udp://@239.0.0.1:1234"));
        assertEquals("Rtp", detect("rtp://239.0.0.1:5000/x.m3u8"));
        assertEquals("Rtmp", detect("rtmp://example.test/live/ch"));
        assertEquals("Rtsp", detect("rtsp://example.test/ch"));
        assertEquals("AceStream", detect("acestream://0123abcd"));
    }

    @Test
    public void fileExtensionsGiveTheAdaptiveTypes() {
        assertEquals("Hls", detect("http://example.test/ch1/index.m3u8"));
        assertEquals("MpegDash", detect("https://example.test/ch1/manifest.mpd"));
        assertEquals("SmoothStreaming", detect("http://example.test/ch1.isml/manifest"));
        assertEquals("Hls", detect("http://example.test/ch1.isml/manifest(format=m3u8-aapl)"));
    }

    @Test
    public void playerOptionsAfterABarAreIgnored() {
        assertEquals("Hls", detect("http://example.test/ch1/index.m3u8|User-Agent=Box&Referer=http://a.test/"));
    }

    @Test
    public void pathHintsAreUsedWhenTheNameSaysNothing() {
        assertEquals("Hls", detect("http://example.test/ch1/list.m3u"));
        assertEquals("Hls", detect("http://example.test/hls/ch1/stream"));
        assertEquals("MpegDash", detect("http://example.test/mpd/ch1/stream"));
        assertEquals("Hls", detect("http://example.test/live/ch1_m3u8_stream"));
    }

    @Test
    public void anythingElseIsOther() {
        assertEquals("Other", detect("http://example.test/ch1/stream.ts"));
        assertEquals("Other", detect("http://example.test"));
    }

    @Test(expected = IllegalStateException.class)
    public void unknownTypeCodeHasNoName() {
        StreamTypeUtils.typeName(10);
    }
}
