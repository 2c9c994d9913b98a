package fileaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
import org.robolectric.RuntimeEnvironment;

/** The download step of adding a playlist or an EPG source by URL. */
@RunWith(HostTestRunner.class)
public class UriDownloadTaskTest {

    private static final String PLAYLIST = "#EXTM3U\n#EXTINF:-1,One\nhttp://stream.example/one.m3u8\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MockWebServer server;
    private Context context;

    @Before
    public void setUp() throws IOException {
        server = new MockWebServer();
        server.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    private File download(Uri uri, File dir) throws Exception {
        return (File) new UriDownloadTask(context, uri, dir, null, new OkHttpClient()).call();
    }

    @Test
    public void savesUnderTheServedNameAfterRedirectsAndNeverOverwrites() throws Exception {
        File dir = folder.newFolder("shadow");
        for (int i = 0; i < 2; i++) {
            server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/final/list.m3u"));
            server.enqueue(new MockResponse().setBody(PLAYLIST)
                    .setHeader("Content-Disposition", "attachment; filename=\"my list.m3u\""));
        }
        Uri uri = Uri.parse(server.url("/get?id=1").toString());

        File first = download(uri, dir);
        File second = download(uri, dir);

        assertEquals(new File(dir, "my list.m3u"), first);
        assertEquals(new File(dir, "my list1.m3u"), second);
        assertEquals(PLAYLIST, new String(Files.readAllBytes(first.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void failedResponseThrowsAndWritesNothing() throws Exception {
        File dir = folder.newFolder("shadow");
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not here"));
        try {
            download(Uri.parse(server.url("/missing.m3u").toString()), dir);
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Connection failed"));
        }
        assertEquals(0, dir.list().length);
    }

    @Test
    public void fileUriIsReturnedWithoutACopy() throws Exception {
        File dir = folder.newFolder("shadow");
        File local = folder.newFile("local.m3u");
        assertEquals(local, download(Uri.fromFile(local), dir));
        assertEquals(0, dir.list().length);
        assertEquals(0, server.getRequestCount());
    }
}
