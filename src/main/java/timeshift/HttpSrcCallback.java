package timeshift;

import android.net.Uri;

import by.rennelor.utils.network.http.InvalidHttpResponseException;

import httpclient.HttpCall;
import httpclient.HttpCallback;
import httpclient.HttpResponse;

import java.io.IOException;

import reactive.core.Sink;

import reactive.single.Resolver;

/**
 * Turns an HTTP reply into a base src. A successful response yields the URL carried in the
 * response's request. Any other status becomes an InvalidHttpResponseException with its code and
 * message.
 */
public final class HttpSrcCallback implements HttpCallback {

    public final Sink callback;

    public HttpSrcCallback(Resolver.Listener callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(HttpCall call, IOException e) {
        ((Resolver.Listener) callback).onError(e);
    }

    @Override
    public void onResponse(HttpCall call, HttpResponse response) {
        // The response is closed on every path, including when the callback throws.
        try (HttpResponse toClose = response) {
            if (response.isSuccessful()) {
                Uri uri = Uri.parse(response.request.url.urlString);
                ((Resolver.Listener) callback).onSuccess(uri);
            } else {
                InvalidHttpResponseException exception =
                    new InvalidHttpResponseException(response.code, response.message);
                ((Resolver.Listener) callback).onError(exception);
            }
        }
    }
}
