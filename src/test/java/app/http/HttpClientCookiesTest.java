package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.cookies.InMemoryCookieStore;

import java.net.CookieManager;
import java.net.CookiePolicy;

import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import by.rennelor.soltedor.host.HostTestRunner;

/**
 * The app's HTTP client setup: user agent and header interceptors on the network chain, cookies
 * kept in memory only.
 */
@RunWith(HostTestRunner.class)
public class HttpClientCookiesTest {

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

    private OkHttpClient client(InMemoryCookieStore store) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.networkInterceptors().add(new UserAgentInterceptor("TestAgent/1.0"));
        builder.networkInterceptors().add(new HeadersInterceptor());
        builder.cookieJar(new JavaNetCookieJar(new CookieManager(store, CookiePolicy.ACCEPT_ALL)));
        return builder.build();
    }

    @Test
    public void cookieFromResponseIsSentBackWithUserAgent() throws Exception {
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "session=abc; Path=/").setBody("one"));
        server.enqueue(new MockResponse().setBody("two"));
        InMemoryCookieStore store = new InMemoryCookieStore();
        OkHttpClient client = client(store);

        try (Response response = client.newCall(new Request.Builder().url(server.url("/a")).build()).execute()) {
            assertEquals("one", response.body().string());
        }
        try (Response response = client.newCall(new Request.Builder().url(server.url("/b")).build()).execute()) {
            assertEquals("two", response.body().string());
        }

        RecordedRequest first = server.takeRequest();
        RecordedRequest second = server.takeRequest();
        assertEquals("TestAgent/1.0", first.getHeader("User-Agent"));
        assertNull(first.getHeader("Cookie"));
        assertEquals("session=abc", second.getHeader("Cookie"));
        assertEquals(1, store.getCookies().size());
    }

    @Test
    public void freshStoreKeepsNoCookies() throws Exception {
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "session=abc; Path=/"));
        server.enqueue(new MockResponse());
        client(new InMemoryCookieStore())
                .newCall(new Request.Builder().url(server.url("/a")).build()).execute().close();
        // A new client with a new store stands for a new process: the cookie is gone.
        client(new InMemoryCookieStore())
                .newCall(new Request.Builder().url(server.url("/b")).build()).execute().close();

        server.takeRequest();
        assertNull(server.takeRequest().getHeader("Cookie"));
    }

    @Test
    public void expiredCookieIsNotSent() throws Exception {
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "old=1; Path=/; Max-Age=0"));
        server.enqueue(new MockResponse());
        InMemoryCookieStore store = new InMemoryCookieStore();
        OkHttpClient client = client(store);
        client.newCall(new Request.Builder().url(server.url("/a")).build()).execute().close();
        client.newCall(new Request.Builder().url(server.url("/b")).build()).execute().close();

        server.takeRequest();
        assertNull(server.takeRequest().getHeader("Cookie"));
        assertEquals(0, store.getCookies().size());
    }
}
