/*
 * OkHttp callback that completes an RxJava Single with the URL of the final response. A 2xx
 * response yields that URL as a Uri. Any other status fails with InvalidHttpResponseException
 * carrying the code and message. A transport failure passes its IOException through unchanged.
 */
package timeshift;

import android.net.Uri;

import by.rennelor.utils.network.http.InvalidHttpResponseException;

import io.reactivex.rxjava3.core.SingleEmitter;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;


public final class HttpSrcCallback implements Callback {

    public final SingleEmitter callback;

    public HttpSrcCallback(SingleEmitter callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ((SingleEmitter) callback).onError(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try (Response toClose = response) {
            if (response.isSuccessful()) {
                // response.request() is the request that produced this response after any
                // redirects, so the emitted URI is where the request ended up.
                Uri uri = Uri.parse(response.request().url().toString());
                ((SingleEmitter) callback).onSuccess(uri);
            } else {
                InvalidHttpResponseException exception =
                    new InvalidHttpResponseException(response.code(), response.message());
                ((SingleEmitter) callback).onError(exception);
            }
        }
    }
}
