package app.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import by.rennelor.playlist.m3u.M3uParseOperator;
import by.rennelor.playlist.m3u.M3uSegment;

import com.google.common.collect.ImmutableMultiset;

import io.reactivex.rxjava3.core.Flowable;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;
import org.slf4j.LoggerFactory;

import streams.RemoteStreamOpener;

@RunWith(HostTestRunner.class)
public class UriStreamOpenerTest {

    private static final String PLAYLIST = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-id=\"one\" group-title=\"News\",One\n"
            + "http://stream.example/one.m3u8\n"
            + "#EXTINF:-1 tvg-id=\"two\" group-title=\"News\",Two\n"
            + "http://stream.example/two.m3u8\n"
            + "#EXTINF:-1 tvg-id=\"three\" group-title=\"Sport\",Three\n"
            + "udp://@239.0.0.1:1234\n"
            + "#EXTINF:-1 tvg-id=\"four\" group-title=\"Sport\",Four\n"
            + "http://stream.example/four.ts\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MockWebServer server;
    private UriStreamOpener opener;

    @Before
    public void setUp() throws IOException {
        server = new MockWebServer();
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        opener = new UriStreamOpener(context,
                new RemoteStreamOpener(new OkHttpClient(), LoggerFactory.getLogger("test")));
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    private static List<M3uSegment> parse(InputStream in) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty()) {
                    lines.add(line);
                }
            }
        }
        return Flowable.fromIterable(lines).lift(new M3uParseOperator()).toList().blockingGet();
    }

    private static ImmutableMultiset<String> groups(List<M3uSegment> channels) {
        ImmutableMultiset.Builder<String> groups = ImmutableMultiset.builder();
        for (M3uSegment channel : channels) {
            groups.add(channel.getAttribute("group-title"));
        }
        return groups.build();
    }

    @Test
    public void playlistServedOverHttpGivesChannelsInTwoGroups() throws IOException {
        server.enqueue(new MockResponse().setBody(PLAYLIST));
        Uri uri = Uri.parse(server.url("/list.m3u").toString());

        List<M3uSegment> channels = parse(opener.open(uri));

        assertEquals(4, channels.size());
        assertEquals("One", channels.get(0).getTitle());
        assertEquals("udp://@239.0.0.1:1234", channels.get(2).getUrl());
        ImmutableMultiset<String> groups = groups(channels);
        assertEquals(2, groups.elementSet().size());
        assertEquals(2, groups.count("News"));
        assertEquals(2, groups.count("Sport"));
    }

    @Test
    public void playlistFromFileUri() throws IOException {
        File file = folder.newFile("list.m3u");
        Files.write(file.toPath(), PLAYLIST.getBytes(StandardCharsets.UTF_8));

        List<M3uSegment> channels = parse(opener.open(Uri.fromFile(file)));

        assertEquals(4, channels.size());
        assertEquals(2, groups(channels).count("Sport"));
    }

    @Test
    public void notFoundAnswerFails() {
        server.enqueue(new MockResponse().setResponseCode(404));
        Uri uri = Uri.parse(server.url("/missing.m3u").toString());
        try {
            opener.open(uri);
            fail("404 must not give a stream");
        } catch (IOException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("404"));
        }
    }

    @Test
    public void missingFileFails() {
        try {
            opener.open(Uri.fromFile(new File(folder.getRoot(), "none.m3u")));
            fail("a missing file must not give a stream");
        } catch (IOException expected) {
            // expected
        }
    }
}
