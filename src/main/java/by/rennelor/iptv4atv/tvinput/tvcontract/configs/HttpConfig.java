/*
 * Declares the HTTP settings: connect and read timeouts, an HTTPS fallback flag, request headers,
 * and content types to reject or allow. defaultBuilder gives 3000 ms timeouts, fallback on and
 * empty collections, and the JSON adapter starts from it, so absent keys keep these values.
 * DEFAULT adds an Accept header for any image type, rejects SVG and the text, audio, video and
 * application families, and whitelists text/plain.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import com.google.common.net.MediaType;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = true)
public abstract class HttpConfig {

  public static final HttpConfigImpl DEFAULT;

  static {
    DEFAULT =
            defaultBuilder()
                    .setRequestHeaders(
                            ImmutableMap.of("Accept", MediaType.ANY_IMAGE_TYPE.toString()))
                    .setRejectContentType(
                            ImmutableSet.of(
                                    "image/svg+xml",
                                    MediaType.ANY_TEXT_TYPE.toString(),
                                    MediaType.ANY_AUDIO_TYPE.toString(),
                                    MediaType.ANY_VIDEO_TYPE.toString(),
                                    MediaType.ANY_APPLICATION_TYPE.toString()
                            )
                    )
                    .setWhitelistContentType(
                            ImmutableSet.of(
                                    "text/plain"
                            )
                    )
                    .build();
  }

  public static HttpConfigImpl.Builder defaultBuilder() {
    return new HttpConfigImpl.Builder()
                         .setConnectTimeoutMs(3000L)
                         .setReadTimeoutMs(3000L)
                         .setHttpsFallback(true)
                         .setRequestHeaders(ImmutableMap.of())
                         .setRejectContentType(ImmutableSet.of())
                         .setWhitelistContentType(ImmutableSet.of());
  }

  /**
   * The timeouts are boxed Longs and may be null; the adapter leaves a null timeout out when
   * writing.
   */
  public abstract Long getConnectTimeoutMs();

  public abstract Long getReadTimeoutMs();

  public abstract boolean isHttpsFallback();

  public abstract ImmutableMap<String, String> getRequestHeaders();

  public abstract ImmutableSet<String> getRejectContentType();

  public abstract ImmutableSet<String> getWhitelistContentType();
}
