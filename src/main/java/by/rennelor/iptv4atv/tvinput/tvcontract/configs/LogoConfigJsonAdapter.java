/*
 * Converts LogoConfig to and from a JSON object with the keys skipInstalled, hashOptimizations,
 * sizeLimit, imageProcess and http. Reading starts from LogoConfig.builderWithDefaults() and
 * overwrites only the keys present, skipping unknown ones, so a partial object keeps the defaults
 * for the rest. Writing always emits all five keys. Each field has its own Moshi delegate adapter,
 * wrapped with nonNull().
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import java.io.IOException;

public final class LogoConfigJsonAdapter extends JsonAdapter {
  private static final String[] NAMES;

  private static final JsonReader.Options OPTIONS;

  private final JsonAdapter<Boolean> skipInstalledAdapter;

  private final JsonAdapter<Boolean> hashOptimizationsAdapter;

  private final JsonAdapter<Long> sizeLimitAdapter;

  private final JsonAdapter<ImageProcessConfig> imageProcessAdapter;

  private final JsonAdapter<HttpConfig> httpAdapter;

  public LogoConfigJsonAdapter(Moshi moshi) {
    // nonNull() makes a JSON null for any field fail with Moshi's JsonDataException instead of
    // reaching the unboxing calls below.
    this.skipInstalledAdapter = moshi.adapter(boolean.class).nonNull();
    this.hashOptimizationsAdapter = moshi.adapter(boolean.class).nonNull();
    this.sizeLimitAdapter = moshi.adapter(long.class).nonNull();
    this.imageProcessAdapter = moshi.adapter(ImageProcessConfig.class).nonNull();
    this.httpAdapter = moshi.adapter(HttpConfig.class).nonNull();
  }

  @Override
  public final Object fromJson(JsonReader reader) throws IOException {
    reader.beginObject();
    // The defaults already hold skipInstalled false, hashOptimizations true and sizeLimit 2097152
    // bytes, with their initBits set, plus the default image-process and HTTP configs. So for {}
    // the builder holds only default values.
    LogoConfigImpl.Builder autoValue = LogoConfig.builderWithDefaults();
    while (reader.hasNext()) {
      // selectName returns the key's index in NAMES, or -1 for a key that is not listed, so the
      // branches below must stay in NAMES order.
      int index = reader.selectName(OPTIONS);
      if (index != -1) {
        if (index != 0) {
          if (index != 1) {
            if (index != 2) {
              if (index != 3) {
                if (index != 4) {
                  continue;
                }
                HttpConfig httpConfig = httpAdapter.fromJson(reader);
                if (httpConfig == null)
                  throw new NullPointerException("Null http");
                autoValue.http = httpConfig;
                continue;
              }
              ImageProcessConfig imageProcessConfig = imageProcessAdapter.fromJson(reader);
              if (imageProcessConfig == null)
                throw new NullPointerException("Null imageProcess");
              autoValue.imageProcess = imageProcessConfig;
              continue;
            }
            // Example: {"sizeLimit": 1048576} replaces only the 2097152 default; if a key repeats,
            // its last occurrence wins.
            autoValue.sizeLimit = sizeLimitAdapter.fromJson(reader).longValue();
            autoValue.initBits |= 4;
            continue;
          }
          autoValue.hashOptimizations = hashOptimizationsAdapter.fromJson(reader).booleanValue();
          autoValue.initBits |= 2;
          continue;
        }
        autoValue.skipInstalled = skipInstalledAdapter.fromJson(reader).booleanValue();
        autoValue.initBits |= 1;
        continue;
      }
      // Consumes an unknown key together with its value, so the reader is positioned on the next
      // key.
      reader.skipName();
      reader.skipValue();
    }
    reader.endObject();
    return autoValue.build();
  }

  @Override
  public final void toJson(JsonWriter writer, Object value) throws IOException {
    LogoConfig logoConfig = (LogoConfig)value;
    writer.beginObject();
    writer.name("skipInstalled");
    skipInstalledAdapter.toJson(writer, Boolean.valueOf(logoConfig.getSkipInstalled()));
    writer.name("hashOptimizations");
    hashOptimizationsAdapter.toJson(writer, Boolean.valueOf(logoConfig.getHashOptimizations()));
    writer.name("sizeLimit");
    sizeLimitAdapter.toJson(writer, Long.valueOf(logoConfig.getSizeLimit()));
    writer.name("imageProcess");
    imageProcessAdapter.toJson(writer, logoConfig.getImageProcess());
    writer.name("http");
    httpAdapter.toJson(writer, logoConfig.getHttp());
    writer.endObject();
  }

  @Override
  public final String toString() {
    return "JsonAdapter(LogoConfig)";
  }

  static {
    NAMES = new String[] { "skipInstalled", "hashOptimizations", "sizeLimit", "imageProcess", "http" };
    OPTIONS = JsonReader.Options.of(NAMES);
  }
}
