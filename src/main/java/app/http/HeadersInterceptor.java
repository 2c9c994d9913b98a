package app.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the headers each request goes out with and the response comes back with, at trace level.
 * Neither is changed.
 */
public final class HeadersInterceptor implements Interceptor {

    public static final Logger LOG = LoggerFactory.getLogger("HttpHeaders");

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (LOG.isTraceEnabled()) {
            LOG.trace("--> {} {}\n{}", request.method(), request.url().redact(), request.headers());
        }
        Response response = chain.proceed(request);
        if (LOG.isTraceEnabled()) {
            LOG.trace("<-- {} {}\n{}", response.code(), response.request().url().redact(), response.headers());
        }
        return response;
    }
}
