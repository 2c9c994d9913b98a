package app.loader;

import java.util.Map;

/**
 * The headers that will be sent as part of a URL request.
 */
public interface UrlHeaders {
  /**
   * Implicitly static and final, built once and shared by every CacheableUrl created without
   * explicit headers.
   */
  i_2 defaultHeaders = createDefaultHeaders();

  /**
   * Get the headers as a map.
   * The key is the name of the request header.
   */
  Map<String, String> getHeaders();

  /**
   * Builds the default headers.
   */
  static i_2 createDefaultHeaders() {
    i_2.a_2 headers = new i_2.a_2();
    headers.a = true;
    return new i_2(headers.b);
  }
}
