/*
 * Converts ResourceSelectorConfig to and from a JSON object with the keys modes, convertToFileUri
 * and storeContentCopy. toJson always writes all three keys in that order. fromJson starts from
 * the defaults in ResourceSelectorConfig, overwrites whichever keys are present, and returns a
 * PickerModesParcelableSetupConfig.
 */
package by.rennelor.iptv4atv.ui.setup.configs;

import work.impl.MiscUtils;

import com.google.common.collect.ImmutableList;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import java.io.IOException;

public final class ResourceSelectorConfigJsonAdapter extends JsonAdapter {
  /**
   * The order of NAMES fixes the indexes that selectName returns and that the switch in fromJson
   * handles.
   */
  private static final String[] NAMES = new String[] {"modes", "convertToFileUri", "storeContentCopy"};

  private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

  private final JsonAdapter<ImmutableList<ResourceSelectorConfig.PickerMode>> modesAdapter;

  private final JsonAdapter<Boolean> convertToFileUriAdapter;

  private final JsonAdapter<Boolean> storeContentCopyAdapter;

  public ResourceSelectorConfigJsonAdapter(Moshi moshi) {
    // Each delegate is wrapped with nullSafe, so a JSON null reads as a Java null instead of
    // failing inside the delegate.
    this.modesAdapter = moshi.<ImmutableList<ResourceSelectorConfig.PickerMode>>adapter(Types.newParameterizedType(ImmutableList.class, ResourceSelectorConfig.PickerMode.class)).nullSafe();

    this.convertToFileUriAdapter = moshi.adapter(boolean.class).nullSafe();

    this.storeContentCopyAdapter = moshi.adapter(boolean.class).nullSafe();
  }

  @Override
  public final void toJson(JsonWriter writer, Object value) throws IOException {
    ResourceSelectorConfig object = (ResourceSelectorConfig) value;

    writer.beginObject();

    writer.name("modes");

    this.modesAdapter.toJson(writer, object.modes());

    writer.name("convertToFileUri");

    this.convertToFileUriAdapter.toJson(writer, object.convertToFileUri());

    writer.name("storeContentCopy");

    this.storeContentCopyAdapter.toJson(writer, object.storeContentCopy());

    writer.endObject();
  }

  @Override
  public final Object fromJson(JsonReader reader) throws IOException {
    reader.beginObject();
    // Absent keys keep these defaults: modes from DEFAULT_MODES, convertToFileUri from
    // USE_EMBEDDED_PICKER, and storeContentCopy true.
    ImmutableList<ResourceSelectorConfig.PickerMode> modes = ResourceSelectorConfig.DEFAULT_MODES;
    if (modes == null) {
      throw new NullPointerException("Null modes");
    }
    boolean convertToFileUri = ResourceSelectorConfig.USE_EMBEDDED_PICKER;
    // The mask starts at 3, with both boolean bits already set, because both booleans have
    // defaults. Setting the bits again in the cases below changes nothing.
    byte setMask = (byte) ((byte) (0 | 1) | 2);
    boolean storeContentCopy = true;

    while (reader.hasNext()) {
      switch (reader.selectName(OPTIONS)) {
        case 0: {
          modes = this.modesAdapter.fromJson(reader);
          // An explicit null for modes is rejected rather than replaced by the default.
          if (modes == null) {
            throw new NullPointerException("Null modes");
          }
          break;
        }
        case 1: {
          // A JSON null here comes back as null and throws NullPointerException when unboxed.
          convertToFileUri = this.convertToFileUriAdapter.fromJson(reader).booleanValue();
          setMask = (byte) (setMask | 1);
          break;
        }
        case 2: {
          storeContentCopy = this.storeContentCopyAdapter.fromJson(reader).booleanValue();
          setMask = (byte) (setMask | 2);
          break;
        }
        case -1: {
          // Unknown keys are skipped together with their values, and a key given twice keeps its
          // last value.
          reader.skipName();
          reader.skipValue();
          break;
        }
        default:
      }
    }
    reader.endObject();
    if (setMask == 3 && modes != null) {
      return new PickerModesParcelableSetupConfig(modes, convertToFileUri, storeContentCopy);
    }
    StringBuilder missing = new StringBuilder();
    if (modes == null) {
      missing.append(" modes");
    }
    if ((setMask & 1) == 0) {
      missing.append(" convertToFileUri");
    }
    if ((setMask & 2) == 0) {
      missing.append(" storeContentCopy");
    }
    throw new IllegalStateException(MiscUtils.concat("Missing required properties:", missing));
  }

  @Override
  public final String toString() {
    return "JsonAdapter(ResourceSelectorConfig)";
  }
}
