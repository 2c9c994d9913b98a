/*
 * Builds media sources with the progressive, HLS and UDP factories, plays each one against a local
 * MockWebServer, and inspects the first HTTP request it makes. Unit checks of the udpxy URI
 * rewrite follow. With the paused looper mode nothing on the main looper runs until the test idles
 * it, so firstRequest alternates idling the looper with polling the server. Each playing test
 * queues exactly one response before it starts.
 */
package app.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.common.collect.ImmutableMap;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(HostTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SourceFactoriesTest {

    /**
     * A new server comes with each test instance; setUp starts it and tearDown shuts it down, so
     * server.url in each test points at that test's own server.
     */
    private final MockWebServer server = new MockWebServer();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Fills the builder's public fields directly; the stream type number goes through as given,
     * and a null udpxy URI means no proxy.
     */
    private static MediaSourceConfig config(int type, ImmutableMap<String, String> headers, String userAgent, Uri udpxy) {
        MediaSourceConfig.Builder builder = new MediaSourceConfig.Builder();
        builder.streamType = type;
        builder.headers = headers;
        builder.userAgent = userAgent;
        builder.udpxyUri = udpxy;
        return builder.build();
    }

    /** Plays the source until the server saw its first request. */
    private RecordedRequest firstRequest(MediaSource source) throws Exception {
        // The player runs on the main looper, so the shadow looper idling below drives its
        // preparation on this thread.
        ExoPlayer player = new ExoPlayer.Builder(context).setLooper(Looper.getMainLooper()).build();
        try {
            player.setMediaSource(source);
            player.prepare();
            RecordedRequest request = null;
            // Up to 100 rounds of 50 ms give about five seconds; if no request arrives the method
            // returns null, which the tests turn into an assertNotNull failure.
            for (int i = 0; i < 100 && request == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                request = server.takeRequest(50, TimeUnit.MILLISECONDS);
            }
            return request;
        } finally {
            // Release and a last idle sit in finally so that a failed poll still frees the player
            // and runs its release messages.
            player.release();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void headersOfTheUrlReachTheServer() throws Exception {
        // The body only has to be served; the assertions look at the request, not at the media.
        server.enqueue(new MockResponse().setResponseCode(200).setBody(new Buffer().write(new byte[188 * 4])));
        MediaSourceConfig config = config(0, ImmutableMap.of("Referer", "http://ref.example/"), "Test Agent", null);
        ProgressiveSourceFactory factory = new ProgressiveSourceFactory(context, config, null, null, null);

        RecordedRequest request = firstRequest(factory.createMediaSource(MediaItem.fromUri(server.url("/live.ts").toString())));

        assertNotNull(request);
        assertEquals("/live.ts", request.getPath());
        assertEquals("http://ref.example/", request.getHeader("Referer"));
        // A user agent given in the config is sent as User-Agent next to the config headers.
        assertEquals("Test Agent", request.getHeader("User-Agent"));
    }

    @Test
    public void hlsPlaylistIsLoadedWithTheHeaders() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(200).setBody("#EXTM3U\n#EXT-X-TARGETDURATION:2\n"));
        // No user agent here, so the assertion below expects one starting with "SolteDor" instead.
        MediaSourceConfig config = config(4, ImmutableMap.of("X-Token", "abc"), null, null);
        HlsSourceFactory factory = new HlsSourceFactory(context, config, null, null, null);

        RecordedRequest request = firstRequest(factory.createMediaSource(MediaItem.fromUri(server.url("/index.m3u8").toString())));

        assertNotNull(request);
        assertEquals("abc", request.getHeader("X-Token"));
        assertTrue(request.getHeader("User-Agent").startsWith("SolteDor"));
    }

    @Test
    public void udpUrlGoesThroughUdpxy() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(200).setBody(new Buffer().write(new byte[188 * 4])));
        // The server root acts as the udpxy proxy base.
        Uri udpxy = Uri.parse(server.url("/").toString());
        UdpSourceFactory factory = new UdpSourceFactory(context, config(5, ImmutableMap.of(), null, udpxy), null, null);

        RecordedRequest request = firstRequest(factory.createMediaSource(MediaItem.fromUri("udp://@239.1.2.3:1234")));

        assertNotNull(request);
        assertEquals("/udp/239.1.2.3:1234", request.getPath());
    }

    @Test
    public void udpxyRewriteKeepsProxyQueryAndAcceptsRtp() {
        Uri proxied = UdpSourceFactory.rewriteUdpUri(Uri.parse("rtp://239.0.0.1:5000"), Uri.parse("http://10.0.0.1:4022/x?auth=1"));
        assertEquals("http://10.0.0.1:4022/rtp/239.0.0.1:5000?auth=1", proxied.toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void udpxyRewriteRejectsOtherSchemes() {
        // An http source is not rewritten but rejected with IllegalArgumentException.
        UdpSourceFactory.rewriteUdpUri(Uri.parse("http://a.example/s.ts"), Uri.parse("http://10.0.0.1:4022"));
    }

    @Test
    public void withoutUdpxyTheItemIsKept() {
        UdpSourceFactory factory = new UdpSourceFactory(context, config(5, ImmutableMap.of(), null, null), null, null);
        MediaItem item = MediaItem.fromUri("udp://239.1.2.3:1234");
        // Without a udpxy URI, prepareItem returns an item equal to the input, udp scheme intact.
        assertEquals(item, factory.prepareItem(item));
    }
}
