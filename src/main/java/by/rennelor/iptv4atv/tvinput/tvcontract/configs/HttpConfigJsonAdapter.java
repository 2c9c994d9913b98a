/*
 * Maps HttpConfig to and from a JSON object with six keys, using one Moshi adapter per field.
 * Reading starts from HttpConfig.defaultBuilder and overwrites only the keys present, so
 * {"readTimeoutMs": 5000} gives a 3000 ms connect timeout, a 5000 ms read timeout, fallback on and
 * empty collections. Writing skips null timeouts but always emits the flag and the three
 * collections.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import java.io.IOException;

/**
 * HttpConfig moshi json adapter.
 */
public final class HttpConfigJsonAdapter extends JsonAdapter<HttpConfig> {

  public HttpConfigJsonAdapter(Moshi moshi) {
    // nullSafe passes a JSON null timeout to the builder as a null Long instead of failing.
    this.connectTimeoutMsAdapter = moshi.adapter(Long.class).nullSafe();
    this.readTimeoutMsAdapter = moshi.adapter(Long.class).nullSafe();
    // nonNull makes a JSON null for the flag or any of the collections fail the read.
    this.httpsFallbackAdapter = moshi.adapter(boolean.class).nonNull();
    // Types.newParameterizedType builds the generic ImmutableMap<String, String> type for the
    // lookup. Moshi needs an adapter registered for this Guava type, otherwise the lookup in this
    // constructor throws.
    this.requestHeadersAdapter = moshi.<ImmutableMap<String, String>>adapter(
            Types.newParameterizedType(ImmutableMap.class, String.class, String.class)
    ).nonNull();
    this.rejectContentTypeAdapter = moshi.<ImmutableSet<String>>adapter(
            Types.newParameterizedType(ImmutableSet.class, String.class)
    ).nonNull();
    this.whitelistContentTypeAdapter = moshi.<ImmutableSet<String>>adapter(
            Types.newParameterizedType(ImmutableSet.class, String.class)
    ).nonNull();
  }

  private final JsonAdapter<Long> connectTimeoutMsAdapter;
  private final JsonAdapter<Long> readTimeoutMsAdapter;
  private final JsonAdapter<Boolean> httpsFallbackAdapter;
  private final JsonAdapter<ImmutableMap<String, String>> requestHeadersAdapter;
  private final JsonAdapter<ImmutableSet<String>> rejectContentTypeAdapter;
  private final JsonAdapter<ImmutableSet<String>> whitelistContentTypeAdapter;

  /**
   * The order must match the case numbers in fromJson, from connectTimeoutMs 0 to whitelistContentType 5.
   */
  private static final String[] NAMES = new String[] {
      "connectTimeoutMs",
      "readTimeoutMs",
      "httpsFallback",
      "requestHeaders",
      "rejectContentType",
      "whitelistContentType",
  };
  private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

  @Override
  public HttpConfig fromJson(JsonReader reader) throws IOException {
    reader.beginObject();
    // The defaults seed every field, so build succeeds even for an empty object {}.
    HttpConfigImpl.Builder builder = HttpConfig.defaultBuilder();
    while (reader.hasNext()) {
      switch (reader.selectName(OPTIONS)) {
        case 0:
        builder.setConnectTimeoutMs(connectTimeoutMsAdapter.fromJson(reader));
        break;
        case 1:
        builder.setReadTimeoutMs(readTimeoutMsAdapter.fromJson(reader));
        break;
        case 2:
        builder.setHttpsFallback(httpsFallbackAdapter.fromJson(reader));
        break;
        case 3:
        builder.setRequestHeaders(requestHeadersAdapter.fromJson(reader));
        break;
        case 4:
        builder.setRejectContentType(rejectContentTypeAdapter.fromJson(reader));
        break;
        case 5:
        builder.setWhitelistContentType(whitelistContentTypeAdapter.fromJson(reader));
        break;
        default:
        // selectName leaves an unmatched name unconsumed and returns -1, so the name and its value
        // are both skipped.
        reader.skipName();
        reader.skipValue();
      }
    }
    reader.endObject();
    return builder.build();
  }

  @Override
  public void toJson(JsonWriter writer, HttpConfig value) throws IOException {
    writer.beginObject();
    Long connectTimeoutMs = value.getConnectTimeoutMs();
    // A null timeout is omitted rather than written as null. Reading that output back therefore
    // gives the 3000 ms default, not null.
    if (connectTimeoutMs != null) {
      writer.name("connectTimeoutMs");
      connectTimeoutMsAdapter.toJson(writer, connectTimeoutMs);
    }
    Long readTimeoutMs = value.getReadTimeoutMs();
    if (readTimeoutMs != null) {
      writer.name("readTimeoutMs");
      readTimeoutMsAdapter.toJson(writer, readTimeoutMs);
    }
    writer.name("httpsFallback");
    httpsFallbackAdapter.toJson(writer, value.isHttpsFallback());
    writer.name("requestHeaders");
    requestHeadersAdapter.toJson(writer, value.getRequestHeaders());
    writer.name("rejectContentType");
    rejectContentTypeAdapter.toJson(writer, value.getRejectContentType());
    writer.name("whitelistContentType");
    whitelistContentTypeAdapter.toJson(writer, value.getWhitelistContentType());
    writer.endObject();
  }

  @Override
  public String toString() {
    return "JsonAdapter(HttpConfig)";
  }
}
