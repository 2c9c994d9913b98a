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

import sb.h1_2;
import sb.z_2;

import sj.a0_2;
import sj.b0_2;
import sj.c0_2;
import sj.s_2;
import sj.u_2;
import sj.y;

/**
 * Checks the first successful response for the expected stream type, by body magic or content type,
 * and blocks redirects to a different kind of stream.
 */
public final class StreamTypeValidatingInterceptor implements s_2 {

    public static final Logger LOG = LoggerFactory.getLogger("StreamTypeValidatingInterceptor");

    /**
     * Content types accepted as generic stream type 0 when the body has no magic. A match needs
     * both the type and the subtype fields to be equal.
     */
    public static final h1_2 GENERIC_TYPES = z_2.Y(
        u_2.a("application/octet-stream"));

    public final int expectedType;
    /**
     * Set once per instance. Only the first response for which response.q() holds is probed; later
     * responses pass through unchecked.
     */
    public final AtomicBoolean validated = new AtomicBoolean(false);

    public StreamTypeValidatingInterceptor(int expectedType) {
        this.expectedType = expectedType;
    }

    @Override
    public final a0_2 a(wj.f_2 chain) throws IOException {
        y request = chain.e;
        a0_2 response = chain.a(request);

        if (response.q()) {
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
    public final boolean validateBody(a0_2 response)
        throws MediaStreamIsEmptyException, MediaStreamIsHtmlException, UnexpectedMediaStreamTypeException, EOFException {
        c0_2 body = response.o;

        // let's try to probe our stream type by magic string
        ek.t_2 peekSource = body.i().peek();
        ek.e_2 buffer = new ek.e_2();
        // Peeking leaves the body unread for the player. At most 256 bytes are copied, capped by
        // what the peek source holds after g(256L). Any magic must therefore start within that
        // prefix.
        peekSource.g(256L);
        long bytesRead;
        for (long remaining = Math.min(256L, peekSource.b.b); remaining > 0L; remaining -= bytesRead) {
            bytesRead = peekSource.b0(buffer, remaining);
            // The source ended before the counted bytes arrived.
            if (bytesRead == -1L) {
                throw new EOFException();
            }
        }

        u_2 contentType = body.e();

        // The probe body wraps only the copied prefix, with buffer.b as its length.
        try (c0_2 peekBody = new b0_2(contentType, buffer.b, buffer)) {

            String httpBody;
            try {
                httpBody = peekBody.q();
            } catch (Exception ex) {
                LOG.debug("Failed to convert body to string. Content-type: {}", contentType);
                checkStreamType(0);
                return true;
            }

            if (httpBody.isEmpty()) {
                throw new MediaStreamIsEmptyException();
            }

            // HLS contains magic string
            if (cl.c_2.c(httpBody, "#EXTM3U") != -1) {
                LOG.debug("Response body contains HLS magic. Content-type: {}", contentType);
                checkStreamType(4);
                return true;
            }

            // MPEG-DASH manifest is XML file with MPD root tag
            if (cl.c_2.c(httpBody, "<MPD") != -1) {
                LOG.debug("Response body contains MPD magic. Content-type: {}", contentType);
                checkStreamType(3);
                return true;
            }

            // SS is also XML file
            if (cl.c_2.c(httpBody, "<SmoothStreamingMedia") != -1) {
                LOG.debug("Response body contains SS magic. Content-type: {}", contentType);
                checkStreamType(1);
                return true;
            }

            // oops, it seems that server returns HTML page.
            if (cl.c_2.c(httpBody, "<html") != -1) {
                throw new MediaStreamIsHtmlException();
            }

            // response has no magic. Try to use content type as a hint
            if (contentType != null) {
                LOG.debug("Response body does not contain any magic. Validate by Content-type: {}", contentType);
                for (Object item : GENERIC_TYPES) {
                    u_2 ct = (u_2) item;
                    if (contentType.b.equals(ct.b) && contentType.c.equals(ct.c)) {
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

    public final void checkRedirect(y request, a0_2 response) throws UnexpectedMediaStreamTypeException {
        final a0_2 redirectedFrom;
        if ((redirectedFrom = response.r) != null && redirectedFrom.i()) {
            // Responses from connections other than the final connection in a redirect chain
            // have non HTTP_OK status codes, and an null/empty body.
            String redirectedFromUrl = request.a.i;
            String redirectedToUrl = redirectedFrom.a.a.i;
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
