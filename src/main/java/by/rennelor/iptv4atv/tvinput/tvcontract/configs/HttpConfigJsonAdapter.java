package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import sb.b0_2;
import sb.g0_2;

import sg.k_2;
import sg.n_2;
import sg.r_2;
import sg.u_2;
import sg.x_2;

/**
 * HttpConfig moshi json adapter.
 */
public final class HttpConfigJsonAdapter extends k_2<HttpConfig> {

  public HttpConfigJsonAdapter(u_2 moshi) {
    this.connectTimeoutMsAdapter = moshi.a(Long.class).d();
    this.readTimeoutMsAdapter = moshi.a(Long.class).d();
    this.httpsFallbackAdapter = moshi.a(boolean.class).c();
    this.requestHeadersAdapter = moshi.b(
            x_2.e(b0_2.class, String.class, String.class)
    ).c();
    this.rejectContentTypeAdapter = moshi.b(
            x_2.e(g0_2.class, String.class)
    ).c();
    this.whitelistContentTypeAdapter = moshi.b(
            x_2.e(g0_2.class, String.class)
    ).c();
  }

  private final k_2<Long> connectTimeoutMsAdapter;
  private final k_2<Long> readTimeoutMsAdapter;
  private final k_2<Boolean> httpsFallbackAdapter;
  private final k_2<b0_2<String, String>> requestHeadersAdapter;
  private final k_2<g0_2<String>> rejectContentTypeAdapter;
  private final k_2<g0_2<String>> whitelistContentTypeAdapter;

  /**
   * The order must match the case numbers in b, from connectTimeoutMs 0 to whitelistContentType 5.
   */
  private static final String[] NAMES = new String[] {
      "connectTimeoutMs",
      "readTimeoutMs",
      "httpsFallback",
      "requestHeaders",
      "rejectContentType",
      "whitelistContentType",
  };
  private static final n_2.a_2 OPTIONS = n_2.a_2.a(NAMES);

  @Override
  public HttpConfig b(n_2 reader) {
    reader.e();
    // Absent keys keep defaultBuilder values: 3000 ms timeouts, fallback on, and defaultBuilder's
    // headers and content-type lists. They do not take the Accept header or reject list of
    // DEFAULT.
    HttpConfigImpl.Builder builder = HttpConfig.defaultBuilder();
    while (reader.u()) {
      switch (reader.f0(OPTIONS)) {
        case 0:
        builder.setConnectTimeoutMs(connectTimeoutMsAdapter.b(reader));
        break;
        case 1:
        builder.setReadTimeoutMs(readTimeoutMsAdapter.b(reader));
        break;
        case 2:
        builder.setHttpsFallback(httpsFallbackAdapter.b(reader));
        break;
        case 3:
        // A present key hands the whole read value to the builder in place of the default.
        builder.setRequestHeaders(requestHeadersAdapter.b(reader));
        break;
        case 4:
        builder.setRejectContentType(rejectContentTypeAdapter.b(reader));
        break;
        case 5:
        builder.setWhitelistContentType(whitelistContentTypeAdapter.b(reader));
        break;
        // Keys outside NAMES land here and are not mapped to any field.
        default:
        reader.i0();
        reader.m0();
      }
    }
    reader.q();
    return builder.build();
  }

  @Override
  public void f(r_2 writer, HttpConfig value) {
    writer.e();
    Long connectTimeoutMs = value.getConnectTimeoutMs();
    // A null timeout is omitted. Reading that output back gives 3000 ms from defaultBuilder, not
    // null.
    if (connectTimeoutMs != null) {
      writer.B("connectTimeoutMs");
      connectTimeoutMsAdapter.f(writer, connectTimeoutMs);
    }
    Long readTimeoutMs = value.getReadTimeoutMs();
    if (readTimeoutMs != null) {
      writer.B("readTimeoutMs");
      readTimeoutMsAdapter.f(writer, readTimeoutMs);
    }
    // The remaining four fields are always written.
    writer.B("httpsFallback");
    httpsFallbackAdapter.f(writer, value.isHttpsFallback());
    writer.B("requestHeaders");
    requestHeadersAdapter.f(writer, value.getRequestHeaders());
    writer.B("rejectContentType");
    rejectContentTypeAdapter.f(writer, value.getRejectContentType());
    writer.B("whitelistContentType");
    whitelistContentTypeAdapter.f(writer, value.getWhitelistContentType());
    writer.t();
  }

  @Override
  public String toString() {
    return "JsonAdapter(HttpConfig)";
  }
}
