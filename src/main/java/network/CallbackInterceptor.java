package network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Hands every response to a check before the caller sees it. A check that fails closes the
 * response, and its IOException goes to the caller of the request.
 */
public final class CallbackInterceptor implements Interceptor {

    /** Looks at a response and throws when the caller must not get it. */
    public interface ResponseCheck {
        void check(Response response) throws IOException;
    }

    public final ResponseCheck check;

    public CallbackInterceptor(ResponseCheck check) {
        this.check = check;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        try {
            check.check(response);
        } catch (IOException e) {
            response.close();
            throw e;
        }
        return response;
    }
}
