/*
 * Maps ImageProcessConfig to and from a JSON object with encodeToPng, downscaleTo and
 * scaleWithFilter keys, and builds ImageProcessConfigValue results. Unlike the other config
 * adapters, reading does not start from DEFAULT: absent flags read as false and an absent size as
 * null. So {} gives false, null, false, not true, 256 by 256, true. Writing omits a null size and
 * always writes both flags.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import android.util.Size;

import configs.ImageProcessConfigValue;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import java.io.IOException;

/**
 * ImageProcessConfig moshi json adapter.
 */
public final class ImageProcessConfigJsonAdapter extends JsonAdapter<ImageProcessConfig> {

  public ImageProcessConfigJsonAdapter(Moshi moshi) {
    this.encodeToPngAdapter = moshi.adapter(boolean.class).nonNull();
    // android.util.Size needs an adapter registered with Moshi, or this lookup throws. nullSafe
    // lets a JSON null size read as null.
    this.downscaleToAdapter = moshi.adapter(Size.class).nullSafe();
    this.scaleWithFilterAdapter = moshi.adapter(boolean.class).nonNull();
  }

  private final JsonAdapter<Boolean> encodeToPngAdapter;
  private final JsonAdapter<Size>    downscaleToAdapter;
  private final JsonAdapter<Boolean> scaleWithFilterAdapter;

  /**
   * The order must match the case numbers in fromJson: encodeToPng 0, downscaleTo 1, scaleWithFilter 2.
   */
  private static final String[] NAMES = new String[]{
          "encodeToPng",
          "downscaleTo",
          "scaleWithFilter",
  };
  private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

  @Override
  public ImageProcessConfig fromJson(JsonReader reader) throws IOException {
    reader.beginObject();
    boolean encodeToPng = false;
    Size downscaleTo = null;
    boolean scaleWithFilter = false;
    while (reader.hasNext()) {
      switch (reader.selectName(OPTIONS)) {
        case 0:
          // The nonNull adapter rejects a JSON null itself, so the Boolean unboxed here is never
          // null.
          encodeToPng = encodeToPngAdapter.fromJson(reader);
          break;
        case 1:
          downscaleTo = downscaleToAdapter.fromJson(reader);
          break;
        case 2:
          scaleWithFilter = scaleWithFilterAdapter.fromJson(reader);
          break;
        default:
          // An unmatched name returns -1 without being consumed, so the name and its value are
          // skipped together.
          reader.skipName();
          reader.skipValue();
      }
    }
    reader.endObject();
    return new ImageProcessConfigValue(
            encodeToPng,
            downscaleTo,
            scaleWithFilter
    );
  }

  @Override
  public void toJson(JsonWriter writer, ImageProcessConfig value) throws IOException {
    writer.beginObject();
    writer.name("encodeToPng");
    encodeToPngAdapter.toJson(writer, value.encodeToPng());
    Size downscaleTo = value.downscaleTo();
    // Omitting a null size matches reading, where an absent key stays null, so the value
    // round-trips.
    if (downscaleTo != null) {
      writer.name("downscaleTo");
      downscaleToAdapter.toJson(writer, downscaleTo);
    }
    writer.name("scaleWithFilter");
    scaleWithFilterAdapter.toJson(writer, value.scaleWithFilter());
    writer.endObject();
  }

  @Override
  public String toString() {
    return "JsonAdapter(ImageProcessConfig)";
  }
}
