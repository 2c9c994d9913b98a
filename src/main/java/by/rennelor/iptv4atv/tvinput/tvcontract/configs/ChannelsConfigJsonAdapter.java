/*
 * Reads and writes ChannelsConfig as a JSON object with a single batch member, passing that member
 * to Moshi's Batch adapter. Reading seeds a batch of 100, 150, 500 and 2000, so JSON without a
 * batch key yields those values. Unknown keys are skipped, and an explicit null batch fails the
 * read.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import java.io.IOException;

/**
 * ChannelsConfig moshi json adapter.
 */
public final class ChannelsConfigJsonAdapter extends JsonAdapter<ChannelsConfig> {

  public ChannelsConfigJsonAdapter(Moshi moshi) {
    this.batchAdapter = moshi.adapter(ChannelsConfig.Batch.class).nonNull();
  }

  private final JsonAdapter<ChannelsConfig.Batch> batchAdapter;

  /**
   * The order must match the case numbers in fromJson, where "batch" is 0.
   */
  private static final String[] NAMES = new String[] {
      "batch",
  };
  private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

  @Override
  public ChannelsConfig fromJson(JsonReader reader) throws IOException {
    reader.beginObject();
    ChannelsConfig.Batch batch = new ChannelsBatchImpl.Builder()
        .setAdd(100)
        .setUpdate(150)
        .setDelete(500)
        .setIgnore(2000)
        .build();
    while (reader.hasNext()) {
      switch (reader.selectName(OPTIONS)) {
        case 0:
        batch = batchAdapter.fromJson(reader);
        if (batch == null) {
          throw new NullPointerException("Null batch");
        }
        break;
        default:
        // selectName returns -1 for a name not in OPTIONS without consuming it, so both the name
        // and its value must be skipped to keep the reader in step.
        reader.skipName();
        reader.skipValue();
      }
    }
    reader.endObject();
    if (batch == null) {
      throw new IllegalStateException("Missing required properties: batch");
    }
    return new BatchChannelsConfig(
        batch
   );
  }

  @Override
  public void toJson(JsonWriter writer, ChannelsConfig value) throws IOException {
    writer.beginObject();
    writer.name("batch");
    // The batch is always written with all four counts, so reading the output back restores the
    // same values, not the defaults.
    batchAdapter.toJson(writer, value.getBatch());
    writer.endObject();
  }

  @Override public String toString() {
    return "JsonAdapter(ChannelsConfig)";
  }
}
