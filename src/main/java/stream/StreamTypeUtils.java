package stream;

import android.net.Uri;

import java.util.List;
import java.util.Objects;

import fileaccess.UriMasker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Strings;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.Util;

import com.google.common.collect.ImmutableSet;
import collect.ListUtils;

import checks.Assertions;

/**
 * Detects stream types from uris.
 */
public final class StreamTypeUtils {

    /**
     * Logs a masked copy of the uri when the ".m3u" path workaround in detectType is applied.
     */
    public static final Logger LOG = LoggerFactory.getLogger("StreamTypeUtils");

    /**
     * Known stream uri schemes.
     */
    public static final ImmutableSet<String> protocolSchemes = ImmutableSet.of(
            "udp", "rtp", "rtmp", "rtsp", "acestream", "mms", "mmsh", "http", "https");

    /**
     * Schemes of non-HTTP streaming protocols.
     */
    public final static ImmutableSet<String> streamSchemes = ImmutableSet.of(
            "rtmp", "rtsp", "acestream", "mms", "mmsh"
    );

    /**
     * Stream types: HTTP progressive, RTMP, other.
     */
    public static final int[] COMPATIBLE_TYPES = {
            2, 7, 0
    };

    /**
     * Maps an inferred content type to a stream type.
     */
    public static int mapType(int type) {
        // Turns an inferred content type (0..3) into a stream type code from typeName. For
        // example, 0 becomes 3 (MpegDash), 2 becomes 4 (Hls) and 3 becomes 0 (Other).
        switch (type) {
            case 0:
                return 3;
            case 1:
                return 1;
            case 2:
                return 4;
            case 3:
                return 0;
            default:
                throw Assertions.fail("Unknown stream type: %d", type);
        }
    }

    /**
     * Gives the display name for a stream type code from 0 to 9. Any other value fails an
     * assertion.
     */
    public static String typeName(int type) {
        switch (type) {
            case 1:
                return "SmoothStreaming";

            case 3:
                return "MpegDash";

            case 4:
                return "Hls";

            case 2:
                return "HttpProgressive";

            case 5:
                return "Udp";

            case 6:
                return "Rtp";

            case 7:
                return "Rtmp";

            case 8:
                return "Rtsp";

            case 9:
                return "AceStream";

            case 0:
                return "Other";

            default:
                throw Assertions.fail("Unknown stream type: %d", type);
        }
    }

    /**
     * A rough estimation of a stream type based on uri.
     *
     * @return one of the stream types named by {@link #typeName(int)}
     */
    public static int detectType(Uri uri) {
        //
        // let's do some special exceptional treatment for uri schemes
        final String scheme = uri.getScheme();
        // Schemes are checked before the "|" options are stripped. "mms", "mmsh", "http" and
        // "https" are not matched here and go on to the path checks.
        if ("udp".equalsIgnoreCase(scheme)) {
            return 5;

        } else if ("rtp".equalsIgnoreCase(scheme)) {
            return 6;

        } else if ("rtmp".equalsIgnoreCase(scheme)) {
            return 7;

        } else if ("rtsp".equalsIgnoreCase(scheme)) {
            return 8;
        } else if ("acestream".equalsIgnoreCase(scheme)) {
            return 9;
        }

        //
        // let's clean uri from the tail of the appended VLC options
        final String uriString = uri.toString();
        final int optionsStart = uriString.indexOf('|');
        final String strippedUriString = optionsStart == -1 ? uriString : uriString.substring(0, optionsStart);
        if (uriString != strippedUriString) {
            uri = Uri.parse(strippedUriString);
        }
        final String name = uri.getLastPathSegment();
        if (Strings.isNullOrEmpty(name)) {
            return 0;
        }

        // fast but still possibly bad
        final int inferred = Util.inferContentType(uri.toString());
        final int type = inferred == C.CONTENT_TYPE_OTHER ? 3 : inferred;
        if (type != 3) {

            // Only the last path segment is searched for the format override.
            if (type == 1) {
                // smooth streaming urls may ask for another format
                if (name.contains("format=m3u8")) {
                    return 4;
                } else if (name.contains("format=mpd")) {
                    return 3;
                }
            }

            // Any inferred type other than 3 is returned directly. The path heuristics below run
            // only when inference gave 3.
            return mapType(type);
        }

        //
        // check the path segments
        List<String> pathSegments = ListUtils.filterOut(uri.getPathSegments(), Strings::isNullOrEmpty);

        // The first matching segment wins, in path order.
        for (String pathSegment : pathSegments) {
            if (pathSegment.endsWith(".mpd")) {
                return 3;

            } else if (pathSegment.endsWith(".m3u8")) {
                return 4;

            } else if (pathSegment.endsWith(".ism") || pathSegment.endsWith(".isml")) {
                // ism, isml
                return 1;

            } else if (pathSegment.endsWith(".m3u")) {
                // ugh, workaround
                final Uri maskedUri = UriMasker.maskUri(uri);
                // A ".m3u" playlist is treated as HLS.
                LOG.warn("Url name workaround applied for m3u/m3u8 HLS url: {}", maskedUri);
                return 4;
            }
        }

        // check the segments again - less accurate
        for (String pathSegment : pathSegments) {

            if ("mpd".equals(pathSegment)) {
                return 3;

            } else if ("m3u8".equals(pathSegment) || "hls".equals(pathSegment)) {
                return 4;

            } else if ("ism".equals(pathSegment) || "isml".equals(pathSegment)) {
                return 1;
            }
        }

        // check the path - even less accurate
        final String path = Objects.requireNonNull(uri.getPath()).toLowerCase();
        if (path.contains("m3u8") || path.contains("hls")) {
            return 4;
        } else if (path.contains("mpd")) {
            return 3;
        }

        // This is always mapType(3), which returns 0 (Other).
        return mapType(type);
    }

}
