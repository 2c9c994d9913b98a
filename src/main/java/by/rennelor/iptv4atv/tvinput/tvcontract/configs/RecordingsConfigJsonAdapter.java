/*
 * Reads and writes RecordingsConfig as a JSON object with the boolean keys pruneWithChannels and
 * purgeExpired, producing a RecordingsConfigValue. Both values start true and unknown keys are
 * skipped, so a missing key keeps its default.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import configs.RecordingsConfigValue;
import work.impl.MiscUtils;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import java.io.IOException;

public final class RecordingsConfigJsonAdapter extends JsonAdapter {
  private static final String[] NAMES;

  private static final JsonReader.Options OPTIONS;

  private final JsonAdapter<Boolean> pruneWithChannelsAdapter;

  private final JsonAdapter<Boolean> purgeExpiredAdapter;

  public RecordingsConfigJsonAdapter(Moshi moshi) {
    this.pruneWithChannelsAdapter = moshi.adapter(boolean.class).nonNull();
    this.purgeExpiredAdapter = moshi.adapter(boolean.class).nonNull();
  }

  @Override
  public final Object fromJson(JsonReader reader) throws IOException {
    reader.beginObject();
    RecordingsConfigValue autoValue = RecordingsConfig.DEFAULT;
    // Evaluates to 3, with bit 1 for pruneWithChannels and bit 2 for purgeExpired, so an object
    // lacking either key still passes the check after the loop.
    byte initBits = (byte) ((byte) (0 | 1) | 2);
    boolean pruneWithChannels = true;
    boolean purgeExpired = true;
    while (reader.hasNext()) {
      int bits;
      int index = reader.selectName(OPTIONS);
      if (index != -1) {
        if (index != 0) {
          if (index != 1)
            continue;
          purgeExpired = purgeExpiredAdapter.fromJson(reader).booleanValue();
          // The OR is computed as an int and narrowed back to byte below; with only bits 1 and 2
          // in play, the value stays 3.
          bits = initBits | 0x2;
        } else {
          // Index 0 is pruneWithChannels, matching its position in NAMES.
          pruneWithChannels = pruneWithChannelsAdapter.fromJson(reader).booleanValue();
          bits = initBits | 0x1;
        }
        initBits = (byte)bits;
        continue;
      }
      reader.skipName();
      reader.skipValue();
    }
    reader.endObject();
    // The message names each missing key in the order pruneWithChannels, purgeExpired.
    if (initBits != 3) {
      StringBuilder stringBuilder = new StringBuilder();
      if ((initBits & 0x1) == 0)
        stringBuilder.append(" pruneWithChannels");
      if ((initBits & 0x2) == 0)
        stringBuilder.append(" purgeExpired");
      throw new IllegalStateException(MiscUtils.concatBuilder("Missing required properties:", stringBuilder));
    }
    // Example: {"purgeExpired": false} gives pruneWithChannels true and purgeExpired false, and {}
    // gives both true.
    return new RecordingsConfigValue(pruneWithChannels, purgeExpired);
  }

  @Override
  public final void toJson(JsonWriter writer, Object value) throws IOException {
    RecordingsConfig recordingsConfig = (RecordingsConfig)value;
    writer.beginObject();
    writer.name("pruneWithChannels");
    // Both keys are always written, in NAMES order.
    pruneWithChannelsAdapter.toJson(writer, Boolean.valueOf(recordingsConfig.pruneWithChannels()));
    writer.name("purgeExpired");
    purgeExpiredAdapter.toJson(writer, Boolean.valueOf(recordingsConfig.purgeExpired()));
    writer.endObject();
  }

  @Override
  public final String toString() {
    return "JsonAdapter(RecordingsConfig)";
  }

  static {
    NAMES = new String[] { "pruneWithChannels", "purgeExpired" };
    OPTIONS = JsonReader.Options.of(NAMES);
  }
}
