/*
 * Reads and writes PreviewsConfig as a JSON object holding one boolean key, purgeObsolete, and
 * builds a PreviewsConfigValue from what it reads.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import configs.PreviewsConfigValue;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import java.io.IOException;

public final class PreviewsConfigJsonAdapter extends JsonAdapter {
  private static final String[] NAMES;

  private static final JsonReader.Options OPTIONS;

  private final JsonAdapter<Boolean> purgeObsoleteAdapter;

  public PreviewsConfigJsonAdapter(Moshi moshi) {
    // The nonNull() wrapper refuses a JSON null for purgeObsolete instead of letting it be
    // unboxed.
    this.purgeObsoleteAdapter = moshi.adapter(boolean.class).nonNull();
  }

  @Override
  public final Object fromJson(JsonReader reader) throws IOException {
    reader.beginObject();
    PreviewsConfigValue autoValue = PreviewsConfig.DEFAULT;
    // initBits starts with the purgeObsolete bit already set and purgeObsolete starts true, so a
    // missing key is not an error: {} yields true and {"purgeObsolete": false} yields false.
    byte initBits = (byte) (0 | 1);
    boolean purgeObsolete = true;
    while (reader.hasNext()) {
      int index = reader.selectName(OPTIONS);
      if (index != -1) {
        if (index != 0)
          continue;
        purgeObsolete = purgeObsoleteAdapter.fromJson(reader).booleanValue();
        initBits |= 0x1;
        continue;
      }
      // Skips any other key together with its value.
      reader.skipName();
      reader.skipValue();
    }
    reader.endObject();
    if (initBits != 1)
      throw new IllegalStateException("Missing required properties: purgeObsolete");
    return new PreviewsConfigValue(purgeObsolete);
  }

  @Override
  public final void toJson(JsonWriter writer, Object value) throws IOException {
    PreviewsConfig previewsConfig = (PreviewsConfig)value;
    writer.beginObject();
    writer.name("purgeObsolete");
    // Always writes the key, even when it equals the default.
    purgeObsoleteAdapter.toJson(writer, Boolean.valueOf(previewsConfig.purgeObsolete()));
    writer.endObject();
  }

  @Override
  public final String toString() {
    return "JsonAdapter(PreviewsConfig)";
  }

  static {
    NAMES = new String[] { "purgeObsolete" };
    OPTIONS = JsonReader.Options.of(NAMES);
  }
}
