package urlconfig;

import com.google.common.collect.ImmutableMap;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * Request headers of stream and license URLs.
 */
public final class DefaultUrlConfig {

    public static final Headers EMPTY_HEADERS = Headers.of();

    /**
     * Headers of a URL that carries none of its own.
     */
    public static final Headers DEFAULT_HEADERS = EMPTY_HEADERS;

    private DefaultUrlConfig() {
    }

    /**
     * One entry per header name; repeated names are joined with ", ". Null headers give an empty
     * map.
     */
    public static ImmutableMap<String, String> toHeaderMap(Headers headers) {
        if (headers == null) {
            return ImmutableMap.of();
        }
        Map<String, String> map = new LinkedHashMap<>();
        for (String name : headers.names()) {
            map.put(name, String.join(", ", headers.values(name)));
        }
        return ImmutableMap.copyOf(map);
    }

    /**
     * The base headers with every header named in extra replaced by extra's values.
     */
    public static Headers mergeHeaders(Headers base, Headers extra) {
        Headers.Builder builder = base.newBuilder();
        for (String name : extra.names()) {
            builder.removeAll(name);
            for (String value : extra.values(name)) {
                builder.add(name, value);
            }
        }
        return builder.build();
    }
}
