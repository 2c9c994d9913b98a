package stream2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

/**
 * Flussonic catch-up reads the stream name and listing from the channel URL, then asks the
 * same format for the path of another listing.
 */
@RunWith(HostTestRunner.class)
public class EndpointTest {

    @Test
    public void liveHlsChannelIsReadAndItsArchivePathBuilt() {
        EndpointImpl endpoint = Endpoint.parse(Uri.parse("http://tv.example.test:8080/ch1/index.m3u8?token=abc"));

        assertEquals("http", endpoint.getScheme());
        assertEquals("tv.example.test:8080", endpoint.getIp());
        assertEquals("ch1", endpoint.getStreamName());
        assertEquals(new HlsStreamType("index"), endpoint.getFormat());
        assertEquals(StreamListing.LIVE, endpoint.getListing());
        assertEquals("token=abc", endpoint.getQuery());
        assertEquals("/ch1/archive-1600000000-3600.m3u8",
                endpoint.getFormat().buildUrl("ch1", StreamListing.create(1600000000L, 3600L, "archive")));
        assertEquals("/ch1/archive-1600000000-now.m3u8",
                endpoint.getFormat().buildUrl("ch1", StreamListing.create(1600000000L, Long.MAX_VALUE, "archive")));
    }

    @Test
    public void hlsVariantKeepsItsNameInFrontOfTheListing() {
        EndpointImpl endpoint = Endpoint.parse(Uri.parse("http://tv.example.test/news/hd/video2-timeshift_abs-1600000000.m3u8"));

        assertEquals("news/hd", endpoint.getStreamName());
        assertEquals(new HlsStreamType("video2"), endpoint.getFormat());
        assertEquals(StreamListing.create(1600000000L, Long.MIN_VALUE, "timeshift_abs"), endpoint.getListing());
        assertEquals("/news/hd/video2-1600000000-3600.m3u8",
                endpoint.getFormat().buildUrl("news/hd", StreamListing.create(1600000000L, 3600L, "archive")));
        assertEquals("/news/hd/video2.m3u8", endpoint.getFormat().buildUrl("news/hd", StreamListing.LIVE));
    }

    @Test
    public void mpegTsListingsAreReadFromFileAndDirectoryForms() {
        EndpointImpl file = Endpoint.parse(Uri.parse("http://tv.example.test/ch1/archive-1600000000-3600.ts"));
        assertEquals(MpegTsStreamType.INSTANCE, file.getFormat());
        assertEquals("ch1", file.getStreamName());
        assertEquals(StreamListing.create(1600000000L, 3600L, "archive"), file.getListing());
        assertNull(file.getQuery());

        EndpointImpl directory = Endpoint.parse(Uri.parse("http://tv.example.test/ch1/timeshift_rel/3600"));
        assertEquals("ch1", directory.getStreamName());
        assertEquals(StreamListing.create(3600L, Long.MIN_VALUE, "timeshift_rel"), directory.getListing());

        EndpointImpl live = Endpoint.parse(Uri.parse("http://tv.example.test/ch1/mpegts"));
        assertEquals(StreamListing.LIVE, live.getListing());
        assertEquals("/ch1/mpegts", live.getFormat().buildUrl("ch1", StreamListing.LIVE));
        assertEquals("/ch1/archive-1600000000-now.ts",
                live.getFormat().buildUrl("ch1", StreamListing.create(1600000000L, Long.MAX_VALUE, "archive")));
    }

    @Test(expected = IllegalArgumentException.class)
    public void urlOfNoKnownFormatIsRefused() {
        Endpoint.parse(Uri.parse("http://tv.example.test/ch1/stream.mp4"));
    }

    @Test
    public void listingArgumentsAreChecked() {
        String[][] bad = {{"live", "5", null}, {"archive", null, "3600"}, {"archive", "now", "3600"},
                {"archive", "100", null}, {"rewind", "100", "200"}, {"unknown", "1", null}};
        for (String[] args : bad) {
            try {
                StreamListing.fromStrings(args[0], args[1], args[2]);
                throw new AssertionError("accepted " + String.join(",", String.valueOf(args[0]), args[1], args[2]));
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
