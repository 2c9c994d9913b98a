/*
 * Reads and writes InMemoryConfig JSON through Moshi using four non-null field adapters. fromJson
 * starts from InMemoryConfig.defaultBuilder(), so absent keys keep their defaults, present keys
 * overwrite them and unknown keys are skipped; toJson writes all four properties.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import java.io.IOException;

/**
 * InMemoryConfigJsonAdapter for {@link InMemoryConfig} abstract value type.
 */
@SuppressWarnings("ALL")
public final class InMemoryConfigJsonAdapter extends JsonAdapter<InMemoryConfig> {

  /**
   * The order must match the case indexes in fromJson().
   */
  private static final String[] NAMES = new String[] {"enabled", "maxBufferMs", "maxBufferBytes", "allowIfRecordingEnabled"};

  private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

  private final JsonAdapter<Boolean> enabledAdapter;
  private final JsonAdapter<Integer> maxBufferMsAdapter;
  private final JsonAdapter<Integer> maxBufferBytesAdapter;
  private final JsonAdapter<Boolean> allowIfRecordingEnabledAdapter;

  @SuppressWarnings("CheckReturnValue")
  public InMemoryConfigJsonAdapter(Moshi moshi) {
    // A JSON null for any field raises a JsonDataException from these nonNull adapters.
    this.enabledAdapter = moshi.adapter(Boolean.TYPE).nonNull();
    this.maxBufferMsAdapter = moshi.adapter(Integer.TYPE).nonNull();
    // The byte limit is read as an int, so a number beyond int range fails in the reader rather
    // than wrapping.
    this.maxBufferBytesAdapter = moshi.adapter(Integer.TYPE).nonNull();
    this.allowIfRecordingEnabledAdapter = moshi.adapter(Boolean.TYPE).nonNull();
  }

  @Override public InMemoryConfig fromJson(JsonReader reader) throws IOException {
    reader.beginObject();
    // Defaults come from the builder, so an empty object yields the default configuration.
    AutoValue_InMemoryConfig.Builder builderValue = InMemoryConfig.defaultBuilder();
    while (reader.hasNext()) {
      switch (reader.selectName(OPTIONS)) {
          case 0:
            builderValue.enabled(enabledAdapter.fromJson(reader));
            break;
          case 1:
            builderValue.maxBufferMs(maxBufferMsAdapter.fromJson(reader));
            break;
          case 2:
            builderValue.maxBufferBytes(maxBufferBytesAdapter.fromJson(reader));
            break;
          case 3:
            builderValue.allowIfRecordingEnabled(allowIfRecordingEnabledAdapter.fromJson(reader));
            break;
          case -1:
          default:
            // Skipping both the name and the value keeps the reader on the next key.
            reader.skipName();
            reader.skipValue();
      }
    }
    reader.endObject();
    return builderValue.build();
  }

  @Override public void toJson(JsonWriter writer, InMemoryConfig value) throws IOException {
    writer.beginObject();
    writer.name("enabled");
    enabledAdapter.toJson(writer, value.enabled());
    writer.name("maxBufferMs");
    maxBufferMsAdapter.toJson(writer, value.maxBufferMs());
    writer.name("maxBufferBytes");
    maxBufferBytesAdapter.toJson(writer, value.maxBufferBytes());
    writer.name("allowIfRecordingEnabled");
    allowIfRecordingEnabledAdapter.toJson(writer, value.allowIfRecordingEnabled());
    writer.endObject();
  }

  @Override public String toString() {
    return "JsonAdapter(InMemoryConfig)";
  }
}
