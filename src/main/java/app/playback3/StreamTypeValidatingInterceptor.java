package app.playback3;

import android.net.Uri;

import by.rennelor.iptv4atv.player.source.MediaStreamIsEmptyException;
import by.rennelor.iptv4atv.player.source.MediaStreamIsHtmlException;
import by.rennelor.iptv4atv.player.source.UnexpectedMediaStreamTypeException;

import fileaccess.UriMasker;
import stream.StreamTypeUtils;

import java.io.EOFException;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.collect.ImmutableList;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks the first successful response for the expected stream type, by body magic or content type,
 * and blocks redirects to a different kind of stream.
 */
public final class StreamTypeValidatingInterceptor implements Interceptor {

    public static final Logger LOG = LoggerFactory.getLogger("StreamTypeValidatingInterceptor");

    /**
     * Content types accepted as generic stream type 0 when the body has no magic. A match needs
     * both the type and the subtype fields to be equal.
     */
    public static final ImmutableList GENERIC_TYPES = ImmutableList.of(
        MediaType.get("application/octet-stream"));

    public final int expectedType;
    /**
     * Set once per instance. Only the first response for which response.isSuccessful() holds is probed; later
     * responses pass through unchecked.
     */
    public final AtomicBoolean validated = new AtomicBoolean(false);

    public StreamTypeValidatingInterceptor(int expectedType) {
        this.expectedType = expectedType;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        if (response.isSuccessful()) {
            // compareAndSet keeps concurrent calls from probing twice. The flag is set before
            // probing, so a response that fails the check still uses up the only check.
            if (validated.compareAndSet(false, true)) {
                try {
                    // The redirect check runs only when neither body magic nor a generic content
                    // type gave a verdict.
                    if (!validateBody(response)) {
                        checkRedirect(request, response);
                    }
                } catch (UnexpectedMediaStreamTypeException e) {
                    // The caller never gets this response, so it is closed here before the
                    // exception propagates.
                    response.close();
                    throw e;
                }
            }
        }
        return response;
    }

    /**
     * Returns true when body magic, an undecodable body or a generic content type decided the
     * type. Returns false when none of them matched. Empty and HTML bodies throw instead.
     */
    public final boolean validateBody(Response response)
        throws MediaStreamIsEmptyException, MediaStreamIsHtmlException, UnexpectedMediaStreamTypeException, IOException {
        ResponseBody body = response.body();

        // let's try to probe our stream type by magic string
        BufferedSource peekSource = body.source().peek();
        Buffer buffer = new Buffer();
        // Peeking leaves the body unread for the player. At most 256 bytes are copied, capped by
        // what the peek source holds after request(256L). Any magic must therefore start within that
        // prefix.
        peekSource.request(256L);
        long bytesRead;
        for (long remaining = Math.min(256L, peekSource.getBuffer().size()); remaining > 0L; remaining -= bytesRead) {
            bytesRead = peekSource.read(buffer, remaining);
            // The source ended before the counted bytes arrived.
            if (bytesRead == -1L) {
                throw new EOFException();
            }
        }

        MediaType contentType = body.contentType();

        // The probe body wraps only the copied prefix, with buffer.size() as its length.
        try (ResponseBody peekBody = ResponseBody.create(buffer, contentType, buffer.size())) {

            String httpBody;
            try {
                httpBody = peekBody.string();
            } catch (Exception ex) {
                LOG.debug("Failed to convert body to string. Content-type: {}", contentType);
                checkStreamType(0);
                return true;
            }

            if (httpBody.isEmpty()) {
                throw new MediaStreamIsEmptyException();
            }

            // HLS contains magic string
            if (StringUtils.indexOfIgnoreCase(httpBody, "#EXTM3U") != -1) {
                LOG.debug("Response body contains HLS magic. Content-type: {}", contentType);
                checkStreamType(4);
                return true;
            }

            // MPEG-DASH manifest is XML file with MPD root tag
            if (StringUtils.indexOfIgnoreCase(httpBody, "<MPD") != -1) {
                LOG.debug("Response body contains MPD magic. Content-type: {}", contentType);
                checkStreamType(3);
                return true;
            }

            // SS is also XML file
            if (StringUtils.indexOfIgnoreCase(httpBody, "<SmoothStreamingMedia") != -1) {
                LOG.debug("Response body contains SS magic. Content-type: {}", contentType);
                checkStreamType(1);
                return true;
            }

            // oops, it seems that server returns HTML page.
            if (StringUtils.indexOfIgnoreCase(httpBody, "<html") != -1) {
                throw new MediaStreamIsHtmlException();
            }

            // response has no magic. Try to use content type as a hint
            if (contentType != null) {
                LOG.debug("Response body does not contain any magic. Validate by Content-type: {}", contentType);
                for (Object item : GENERIC_TYPES) {
                    MediaType ct = (MediaType) item;
                    if (contentType.type().equals(ct.type()) && contentType.subtype().equals(ct.subtype())) {
                        checkStreamType(0);
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * If the expected type is in COMPATIBLE_TYPES, any compatible type is accepted. Otherwise only
     * an exact match is accepted.
     */
    public final void checkStreamType(int streamType) throws UnexpectedMediaStreamTypeException {
        boolean typesOk = false;
        if (contains(StreamTypeUtils.COMPATIBLE_TYPES, expectedType)) {
            typesOk = contains(StreamTypeUtils.COMPATIBLE_TYPES, streamType);
        } else if (expectedType == streamType) {
            typesOk = true;
        }

        if (!typesOk) {
            String gotString = StreamTypeUtils.typeName(streamType);
            String expectedString = StreamTypeUtils.typeName(expectedType);
            LOG.warn("Got a response with {}. But {} was expected", gotString, expectedString);
            throw new UnexpectedMediaStreamTypeException(
                "Received stream type: " + StreamTypeUtils.typeName(streamType) + ". Expected: " + StreamTypeUtils
                    .typeName(expectedType), expectedType, streamType);
        }
    }

    public final void checkRedirect(Request request, Response response) throws UnexpectedMediaStreamTypeException {
        final Response redirectedFrom;
        if ((redirectedFrom = response.priorResponse()) != null && redirectedFrom.isRedirect()) {
            // Responses from connections other than the final connection in a redirect chain
            // have non HTTP_OK status codes, and an null/empty body.
            String redirectedFromUrl = request.url().toString();
            String redirectedToUrl = response.request().url().toString();
            // Equal URLs mean the request was not redirected, so the type was never changed.
            if (redirectedFromUrl.equals(redirectedToUrl)) {
                // no redirect
                return;
            }
            // The target's type comes from its URL alone, since its body was not probed.
            int redirectedToStreamType = StreamTypeUtils.detectType(Uri.parse(redirectedToUrl));
            LOG.debug("Got a redirect from {} ({}) to {} ({})", UriMasker.maskUriString(redirectedFromUrl),
                StreamTypeUtils.typeName(expectedType), UriMasker.maskUriString(redirectedToUrl),
                StreamTypeUtils.typeName(redirectedToStreamType));

            boolean typesRemainsSame;
            if (contains(StreamTypeUtils.COMPATIBLE_TYPES, expectedType)) {
                typesRemainsSame = contains(StreamTypeUtils.COMPATIBLE_TYPES, redirectedToStreamType);
            } else {
                typesRemainsSame = expectedType == redirectedToStreamType;
            }

            if (!typesRemainsSame) {
                // Url somehow redirects from (for example) DASH to RTSP. Block it
                LOG.warn("Redirect to different kind of stream. Block");
                throw new UnexpectedMediaStreamTypeException(
                    "Redirected to unexpected stream type: " + StreamTypeUtils.typeName(redirectedToStreamType)
                        + ". Expected: " + StreamTypeUtils.typeName(expectedType), expectedType,
                    redirectedToStreamType);
            } else {
                // all is ok
                LOG.debug("Redirected to same stream type");
            }
        }
    }

    // Null-safe membership test for a list of stream types
    private static boolean contains(int[] types, int type) {
        if (types != null) {
            for (int candidate : types) {
                if (candidate == type) {
                    return true;
                }
            }
        }
        return false;
    }
}
