/*
 * Reads and writes TvSessionMemoryTrimmerConfig as a JSON object with three keys. Absent keys keep
 * their defaults (ComponentCallbacksConfig.DEFAULT, an empty set and an empty map), and unknown
 * keys are skipped. An explicit JSON null is rejected by the nonNull delegate adapters. Parsing
 * yields a TvSessionMemoryTrimmerConfigImpl, and writing always emits all three keys.
 */
package by.rennelor.iptv4atv.tvinput.service;

import by.rennelor.mem.ComponentCallbacksConfig;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import java.io.IOException;

public final class TvSessionMemoryTrimmerConfigJsonAdapter extends JsonAdapter<TvSessionMemoryTrimmerConfig> {
  /**
   * The order of this array fixes the selectName indices 0, 1 and 2 used in fromJson's switch;
   * reordering it changes which field each key fills.
   */
  private static final String[] NAMES = new String[] { "processing", "trimMemory", "restartPlayback" };

  private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

  private final JsonAdapter<ComponentCallbacksConfig> processingAdapter;

  private final JsonAdapter<ImmutableSet<String>> trimMemoryAdapter;

  private final JsonAdapter<ImmutableMap<String, TvSessionMemoryTrimmerConfig.RestartCondition>> restartPlaybackAdapter;

  public TvSessionMemoryTrimmerConfigJsonAdapter(Moshi moshi) {
    // The delegates are wrapped with nonNull(), so a JSON null for any key throws
    // JsonDataException instead of producing a null field.
    this.processingAdapter = moshi.adapter(ComponentCallbacksConfig.class).nonNull();
    this.trimMemoryAdapter = moshi.<ImmutableSet<String>>adapter(Types.newParameterizedType(ImmutableSet.class, String.class)).nonNull();
    this.restartPlaybackAdapter = moshi.<ImmutableMap<String, TvSessionMemoryTrimmerConfig.RestartCondition>>adapter(
        Types.newParameterizedType(ImmutableMap.class, String.class, TvSessionMemoryTrimmerConfig.RestartCondition.class)).nonNull();
  }

  @Override
  public final TvSessionMemoryTrimmerConfig fromJson(JsonReader reader2) throws IOException {
    reader2.beginObject();
    // Defaults apply when a key is absent; for example {"trimMemory":["a"]} yields the DEFAULT
    // processing config, the set {a} and an empty restart map.
    ComponentCallbacksConfig processing = ComponentCallbacksConfig.DEFAULT;
    if (processing == null) {
      throw new NullPointerException("Null processing");
    }
    ImmutableSet trimMemory = ImmutableSet.of();
    if (trimMemory == null) {
      throw new NullPointerException("Null trimMemory");
    }
    ImmutableMap restartPlayback = ImmutableMap.of();
    if (restartPlayback == null) {
      throw new NullPointerException("Null restartPlayback");
    }
    while (reader2.hasNext()) {
      switch (reader2.selectName(OPTIONS)) {
        case 0:
          processing = this.processingAdapter.fromJson(reader2);
          if (processing == null) {
            throw new NullPointerException("Null processing");
          }
          break;

        case 1:
          trimMemory = this.trimMemoryAdapter.fromJson(reader2);
          if (trimMemory == null) {
            throw new NullPointerException("Null trimMemory");
          }
          break;

        case 2:
          restartPlayback = this.restartPlaybackAdapter.fromJson(reader2);
          if (restartPlayback == null) {
            throw new NullPointerException("Null restartPlayback");
          }
          break;

        default:
          // Unknown names skip both the name and its value, so extra keys in the input are
          // tolerated.
          reader2.skipName();
          reader2.skipValue();
          break;
      }
    }
    reader2.endObject();
    if (processing == null || trimMemory == null || restartPlayback == null) {
      StringBuilder missing = new StringBuilder();
      if (processing == null) {
        missing.append(" processing");
      }
      if (trimMemory == null) {
        missing.append(" trimMemory");
      }
      if (restartPlayback == null) {
        missing.append(" restartPlayback");
      }
      throw new IllegalStateException("Missing required properties:" + missing);
    }
    // Built only after endObject, so the whole object must be well formed before a config is
    // returned.
    return new by.rennelor.iptv4atv.tvinput.service.TvSessionMemoryTrimmerConfigImpl(
        processing,
        trimMemory,
        restartPlayback
    );
  }

  @Override
  public final void toJson(JsonWriter writer, TvSessionMemoryTrimmerConfig instance) throws IOException {
    writer.beginObject();
    writer.name("processing");
    this.processingAdapter.toJson(writer, instance.processing());
    writer.name("trimMemory");
    this.trimMemoryAdapter.toJson(writer, instance.trimMemory());
    writer.name("restartPlayback");
    this.restartPlaybackAdapter.toJson(writer, instance.restartConditions());
    writer.endObject();
  }

  @Override
  public final String toString() {
    return "JsonAdapter(TvSessionMemoryTrimmerConfig)";
  }
}
