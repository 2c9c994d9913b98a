/*
 * Converts ProgramsConfig to and from a JSON object with the keys startOffsetMs, finishOffsetMs,
 * pruneWithChannels and maxProgramAgeHours. Reading begins from
 * ProgramsConfig.builderWithDefaults() and overwrites only the keys present, skipping unknown
 * ones. Writing emits all four keys in NAMES order.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import java.io.IOException;

public final class ProgramsConfigJsonAdapter extends JsonAdapter {
  private static final String[] NAMES;

  private static final JsonReader.Options OPTIONS;

  private final JsonAdapter<Long> startOffsetMsAdapter;

  private final JsonAdapter<Long> finishOffsetMsAdapter;

  private final JsonAdapter<Boolean> pruneWithChannelsAdapter;

  private final JsonAdapter<Integer> maxProgramAgeHoursAdapter;

  public ProgramsConfigJsonAdapter(Moshi moshi) {
    // Each delegate is wrapped with nonNull(), so a JSON null for any key raises Moshi's
    // JsonDataException instead of failing on unboxing.
    this.startOffsetMsAdapter = moshi.adapter(long.class).nonNull();
    this.finishOffsetMsAdapter = moshi.adapter(long.class).nonNull();
    this.pruneWithChannelsAdapter = moshi.adapter(boolean.class).nonNull();
    this.maxProgramAgeHoursAdapter = moshi.adapter(int.class).nonNull();
  }

  @Override
  public final Object fromJson(JsonReader reader) throws IOException {
    reader.beginObject();
    // The defaults are startOffsetMs Long.MIN_VALUE, finishOffsetMs Long.MAX_VALUE,
    // pruneWithChannels true and maxProgramAgeHours 4, with all four initBits already set. So the
    // object may contain any subset of the keys, including none.
    ProgramsConfigImpl.Builder autoValue = ProgramsConfig.builderWithDefaults();
    while (reader.hasNext()) {
      // The index is the key's position in NAMES, or -1; the branch numbers below must match that
      // order, with index 3 being maxProgramAgeHours.
      int index = reader.selectName(OPTIONS);
      if (index != -1) {
        if (index != 0) {
          if (index != 1) {
            if (index != 2) {
              if (index != 3)
                continue;
              // Example: {"maxProgramAgeHours": 12} changes only this field to 12, keeping both
              // offsets at their extremes and pruneWithChannels true.
              autoValue.maxProgramAgeHours = maxProgramAgeHoursAdapter.fromJson(reader).intValue();
              autoValue.initBits |= 8;
              continue;
            }
            autoValue.pruneWithChannels = pruneWithChannelsAdapter.fromJson(reader).booleanValue();
            autoValue.initBits |= 4;
            continue;
          }
          autoValue.finishOffsetMs = finishOffsetMsAdapter.fromJson(reader).longValue();
          autoValue.initBits |= 2;
          continue;
        }
        autoValue.startOffsetMs = startOffsetMsAdapter.fromJson(reader).longValue();
        autoValue.initBits |= 1;
        continue;
      }
      // Consumes an unknown key together with its value and ignores both.
      reader.skipName();
      reader.skipValue();
    }
    reader.endObject();
    return autoValue.build();
  }

  @Override
  public final void toJson(JsonWriter writer, Object value) throws IOException {
    ProgramsConfig programsConfig = (ProgramsConfig)value;
    writer.beginObject();
    writer.name("startOffsetMs");
    startOffsetMsAdapter.toJson(writer, Long.valueOf(programsConfig.getStartOffsetMs()));
    writer.name("finishOffsetMs");
    finishOffsetMsAdapter.toJson(writer, Long.valueOf(programsConfig.getFinishOffsetMs()));
    writer.name("pruneWithChannels");
    pruneWithChannelsAdapter.toJson(writer, Boolean.valueOf(programsConfig.getPruneWithChannels()));
    writer.name("maxProgramAgeHours");
    maxProgramAgeHoursAdapter.toJson(writer, Integer.valueOf(programsConfig.getMaxProgramAgeHours()));
    writer.endObject();
  }

  @Override
  public final String toString() {
    return "JsonAdapter(ProgramsConfig)";
  }

  static {
    NAMES = new String[] { "startOffsetMs", "finishOffsetMs", "pruneWithChannels", "maxProgramAgeHours" };
    OPTIONS = JsonReader.Options.of(NAMES);
  }
}
