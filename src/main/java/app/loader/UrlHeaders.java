package app.loader;

import com.bumptech.glide.load.model.LazyHeaders;

import java.util.Map;

/**
 * The headers that will be sent as part of a URL request.
 */
public interface UrlHeaders {
  /**
   * Implicitly static and final, built once and shared by every CacheableUrl created without
   * explicit headers.
   */
  LazyHeaders defaultHeaders = createDefaultHeaders();

  /**
   * Get the headers as a map.
   * The key is the name of the request header.
   */
  Map<String, String> getHeaders();

  /**
   * Builds the default headers.
   */
  static LazyHeaders createDefaultHeaders() {
    LazyHeaders.Builder headers = new LazyHeaders.Builder();
    return headers.build();
  }
}
