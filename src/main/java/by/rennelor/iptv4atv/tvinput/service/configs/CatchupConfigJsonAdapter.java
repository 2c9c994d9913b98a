/*
 * Reads and writes CatchupConfig objects as JSON through Moshi, with one field adapter per
 * property created once in the constructor. fromJson starts from CatchupConfig.defaultBuilder(),
 * so an absent key keeps its default, a present key overwrites it, and unknown keys are skipped.
 * toJson writes every property in NAMES order but leaves out a null Duration.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import androidx.annotation.Nullable;

import org.joda.time.Duration;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import java.io.IOException;

/**
 * CatchupConfigJsonAdapter for {@link CatchupConfig} abstract value type.
 */
@SuppressWarnings("ALL")
public final class CatchupConfigJsonAdapter extends JsonAdapter<CatchupConfig> {

  /**
   * The order must match the case indexes in fromJson(): enabled is 0, and so on up to
   * keepWatchedRecordingsAutoThreshold at 7.
   */
  private static final String[] NAMES = new String[] {"enabled", "daysIfMissing", "roundStartPos", "recording", "recordingAuto", "debounceRecordingAutoMs", "recordingAutoPrefDefault", "keepWatchedRecordingsAutoThreshold"};

  /**
   * Prepared once from NAMES so that selectName can match keys against the fixed list; it yields
   * the index in NAMES, or -1 for an unknown key.
   */
  private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

  private final JsonAdapter<Boolean> enabledAdapter;
  private final JsonAdapter<Integer> daysIfMissingAdapter;
  private final JsonAdapter<Duration> roundStartPosAdapter;
  private final JsonAdapter<Boolean> recordingAdapter;
  private final JsonAdapter<Boolean> recordingAutoAdapter;
  private final JsonAdapter<Long> debounceRecordingAutoMsAdapter;
  private final JsonAdapter<Integer> recordingAutoPrefDefaultAdapter;
  private final JsonAdapter<Duration> keepWatchedRecordingsAutoThresholdAdapter;

  @SuppressWarnings("CheckReturnValue")
  public CatchupConfigJsonAdapter(Moshi moshi) {
    // Primitive fields use nonNull adapters, so a JSON null for them raises a JsonDataException
    // instead of reaching the builder.
    this.enabledAdapter = moshi.adapter(Boolean.TYPE).nonNull();
    this.daysIfMissingAdapter = moshi.adapter(Integer.TYPE).nonNull();
    // Duration fields are null-safe: a JSON null reads as null and overrides the builder default.
    this.roundStartPosAdapter = moshi.adapter(Duration.class).nullSafe();
    this.recordingAdapter = moshi.adapter(Boolean.TYPE).nonNull();
    this.recordingAutoAdapter = moshi.adapter(Boolean.TYPE).nonNull();
    this.debounceRecordingAutoMsAdapter = moshi.adapter(Long.TYPE).nonNull();
    this.recordingAutoPrefDefaultAdapter = moshi.adapter(Integer.TYPE).nonNull();
    this.keepWatchedRecordingsAutoThresholdAdapter = moshi.adapter(Duration.class).nullSafe();
  }

  @Override public CatchupConfig fromJson(JsonReader reader) throws IOException {
    reader.beginObject();
      // Defaults are set first, so an object holding only recording set to false still yields
      // daysIfMissing 0 and debounceRecordingAutoMs 1000.
      AutoValue_CatchupConfig.Builder builderValue = CatchupConfig.defaultBuilder();
    while (reader.hasNext()) {
      switch (reader.selectName(OPTIONS)) {
          case 0:
            builderValue.enabled(enabledAdapter.fromJson(reader));
            break;
          case 1:
            builderValue.daysIfMissing(daysIfMissingAdapter.fromJson(reader));
            break;
          case 2:
            builderValue.roundStartPos(roundStartPosAdapter.fromJson(reader));
            break;
          case 3:
            builderValue.recording(recordingAdapter.fromJson(reader));
            break;
          case 4:
            builderValue.recordingAuto(recordingAutoAdapter.fromJson(reader));
            break;
          case 5:
            builderValue.debounceRecordingAutoMs(debounceRecordingAutoMsAdapter.fromJson(reader));
            break;
          case 6:
            builderValue.recordingAutoPrefDefault(recordingAutoPrefDefaultAdapter.fromJson(reader));
            break;
          case 7:
            builderValue.keepWatchedRecordingsAutoThreshold(keepWatchedRecordingsAutoThresholdAdapter.fromJson(reader));
            break;
          // Unknown names are skipped together with their values so the loop stays aligned on the
          // next key.
          case -1:
          default:
            reader.skipName();
            reader.skipValue();
      }
    }
    reader.endObject();
    return builderValue.build();
  }

  /**
   * Every field is written except null Duration values.
   */
  @Override public void toJson(JsonWriter writer, CatchupConfig value) throws IOException {
    writer.beginObject();
    writer.name("enabled");
    enabledAdapter.toJson(writer, value.enabled());
    writer.name("daysIfMissing");
    daysIfMissingAdapter.toJson(writer, value.daysIfMissing());
    {
      @Nullable Duration item = value.roundStartPos();
      // A null duration is omitted, and reading the output back fills in the builder default, so a
      // null roundStartPos comes back as DEFAULT_ROUND_START_POS.
      if (item != null) {
        writer.name("roundStartPos");
        roundStartPosAdapter.toJson(writer, item);
      }
    }
    writer.name("recording");
    recordingAdapter.toJson(writer, value.recording());
    writer.name("recordingAuto");
    recordingAutoAdapter.toJson(writer, value.recordingAuto());
    writer.name("debounceRecordingAutoMs");
    debounceRecordingAutoMsAdapter.toJson(writer, value.debounceRecordingAutoMs());
    writer.name("recordingAutoPrefDefault");
    recordingAutoPrefDefaultAdapter.toJson(writer, value.recordingAutoPrefDefault());
    {
      @Nullable Duration item = value.keepWatchedRecordingsAutoThreshold();
      if (item != null) {
        writer.name("keepWatchedRecordingsAutoThreshold");
        keepWatchedRecordingsAutoThresholdAdapter.toJson(writer, item);
      }
    }
    writer.endObject();
  }

  @Override public String toString() {
    return "JsonAdapter(CatchupConfig)";
  }
}
