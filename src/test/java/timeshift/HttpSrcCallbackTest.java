package timeshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.net.Uri;

import by.rennelor.utils.network.http.InvalidHttpResponseException;

import io.reactivex.rxjava3.core.Single;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

/**
 * Resolving a time-shift base src over HTTP: the URL after redirects on success, the status as
 * an InvalidHttpResponseException otherwise.
 */
@RunWith(HostTestRunner.class)
public class HttpSrcCallbackTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Single<Uri> resolve(String path) {
        Request request = new Request.Builder().url(server.url(path)).build();
        return Single.create(emitter -> new OkHttpClient().newCall(request).enqueue(new HttpSrcCallback(emitter)));
    }

    @Test
    public void successGivesTheUrlReachedAfterRedirects() {
        server.enqueue(new MockResponse().setResponseCode(302).addHeader("Location", "/live/base.m3u8"));
        server.enqueue(new MockResponse().setBody("#EXTM3U"));

        Uri uri = resolve("/start").blockingGet();

        assertEquals(server.url("/live/base.m3u8").toString(), uri.toString());
    }

    @Test
    public void failedStatusBecomesInvalidHttpResponse() {
        server.enqueue(new MockResponse().setResponseCode(404));

        InvalidHttpResponseException e = assertThrows(InvalidHttpResponseException.class,
                () -> {
                    try {
                        resolve("/start").blockingGet();
                    } catch (RuntimeException wrapped) {
                        throw wrapped.getCause();
                    }
                });
        assertEquals(404, e.code);
    }
}
