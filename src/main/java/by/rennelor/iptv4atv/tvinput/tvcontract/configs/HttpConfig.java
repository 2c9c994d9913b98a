package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import sb.b0_2;
import sb.g0_2;
import sb.i1_2;
import sb.k1_2;
import sb.o1_2;

import sg.l_2;

@l_2(generateAdapter = true)
public abstract class HttpConfig {

  public static final HttpConfigImpl DEFAULT;

  static {
    // Only the headers and content-type lists differ from defaultBuilder. Timeouts and HTTPS
    // fallback are inherited from it.
    DEFAULT =
            defaultBuilder()
                    .setRequestHeaders(
                            b0_2.i("Accept", wb.a_2.l.toString()))
                    .setRejectContentType(
                            g0_2.Z(
                                    "image/svg+xml",
                                    wb.a_2.k.toString(),
                                    wb.a_2.m.toString(),
                                    wb.a_2.n.toString(),
                                    wb.a_2.o.toString()
                            )
                    )
                    .setWhitelistContentType(
                            new o1_2<>(
                                    "text/plain"
                            )
                    )
                    .build();
  }

  /**
   * Uses 3000 ms connect and read timeouts with HTTPS fallback on. The JSON adapter starts from
   * this builder, not from DEFAULT.
   */
  public static HttpConfigImpl.Builder defaultBuilder() {
    return new HttpConfigImpl.Builder()
                         .setConnectTimeoutMs(3000L)
                         .setReadTimeoutMs(3000L)
                         .setHttpsFallback(true)
                         .setRequestHeaders(i1_2.p)
                         .setRejectContentType(k1_2.r)
                         .setWhitelistContentType(k1_2.r);
  }

  /**
   * May be null. The JSON adapter leaves a null timeout out of its output.
   */
  public abstract Long getConnectTimeoutMs();

  public abstract Long getReadTimeoutMs();

  public abstract boolean isHttpsFallback();

  public abstract b0_2<String, String> getRequestHeaders();

  public abstract g0_2<String> getRejectContentType();

  public abstract g0_2<String> getWhitelistContentType();
}
