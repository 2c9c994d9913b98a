/*
 * Reads and writes the four Batch counts as a JSON object with add, update, delete and ignore
 * keys. Reading seeds a ChannelsBatchImpl.Builder with 100, 150, 500 and 2000 and overwrites only
 * the keys that are present, so {"delete": 50} becomes 100, 150, 50, 2000. Unknown keys are
 * skipped. Writing always emits all four keys in a fixed order.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import java.io.IOException;

/**
 * ChannelsConfig.Batch moshi json adapter.
 */
public final class ChannelsConfig_BatchJsonAdapter extends JsonAdapter<ChannelsConfig.Batch> {
  public ChannelsConfig_BatchJsonAdapter(Moshi moshi) {
    // Each int adapter is nonNull, so a JSON null for any count fails the read instead of reaching
    // the builder.
    this.addAdapter = moshi.adapter(int.class).nonNull();
    this.updateAdapter = moshi.adapter(int.class).nonNull();
    this.deleteAdapter = moshi.adapter(int.class).nonNull();
    this.ignoreAdapter = moshi.adapter(int.class).nonNull();
  }

  private final JsonAdapter<Integer> addAdapter;
  private final JsonAdapter<Integer> updateAdapter;
  private final JsonAdapter<Integer> deleteAdapter;
  private final JsonAdapter<Integer> ignoreAdapter;

  /**
   * The order must match the case numbers in fromJson: add 0, update 1, delete 2, ignore 3.
   */
  private static final String[] NAMES = new String[] {
      "add",
      "update",
      "delete",
      "ignore",
  };
  private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

  @Override
  public ChannelsConfig.Batch fromJson(JsonReader reader) throws IOException {
    reader.beginObject();
    ChannelsBatchImpl.Builder builder = new ChannelsBatchImpl.Builder()
        .setAdd(100)
        .setUpdate(150)
        .setDelete(500)
        .setIgnore(2000);
    while (reader.hasNext()) {
      switch (reader.selectName(OPTIONS)) {
        case 0:
        builder.setAdd(addAdapter.fromJson(reader));
        break;
        case 1:
        builder.setUpdate(updateAdapter.fromJson(reader));
        break;
        case 2:
        builder.setDelete(deleteAdapter.fromJson(reader));
        break;
        case 3:
        builder.setIgnore(ignoreAdapter.fromJson(reader));
        break;
        default:
        // An unmatched name returns -1 and is not consumed, so the name and then its value are
        // skipped before the loop continues.
        reader.skipName();
        reader.skipValue();
      }
    }
    reader.endObject();
    // Every count is set before build, because the seed values cover any key missing from the
    // JSON.
    return builder.build();
  }

  @Override
  public void toJson(JsonWriter writer, ChannelsConfig.Batch value) throws IOException {
    writer.beginObject();
    writer.name("add");
    addAdapter.toJson(writer, value.getAdd());
    writer.name("update");
    updateAdapter.toJson(writer, value.getUpdate());
    writer.name("delete");
    deleteAdapter.toJson(writer, value.getDelete());
    writer.name("ignore");
    ignoreAdapter.toJson(writer, value.getIgnore());
    writer.endObject();
  }

  @Override public String toString() {
    return "JsonAdapter(ChannelsConfig.Batch)";
  }
}
