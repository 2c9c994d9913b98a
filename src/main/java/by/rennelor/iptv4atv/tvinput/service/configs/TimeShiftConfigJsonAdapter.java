/*
 * Moshi adapter for TimeShiftConfig as a JSON object with four keys. fromJson fills a builder from
 * TimeShiftConfig.createDefaultBuilder(), replaces one field for each known key it meets, skips
 * other keys and builds. toJson writes all four keys from the value's getters, each through its
 * own nested adapter.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

@SuppressWarnings("all")
public final class TimeShiftConfigJsonAdapter extends JsonAdapter<TimeShiftConfig> {
    /**
     * Option indexes 0 to 3 follow this order and must match the cases in fromJson.
     */
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(
        "muteFromSpeed",
        "inMemory",
        "catchup",
        "recording"
    );

    private final JsonAdapter<Float> muteFromSpeedAdapter;

    private final JsonAdapter<InMemoryConfig> inMemoryAdapter;

    private final JsonAdapter<CatchupConfig> catchupAdapter;

    private final JsonAdapter<RecordingConfig> recordingAdapter;

    public TimeShiftConfigJsonAdapter(Moshi moshi) {
        // Every field adapter is nonNull, so a JSON null for any key throws instead of leaving a
        // null section in the builder.
        this.muteFromSpeedAdapter = moshi.adapter(Float.TYPE).nonNull();
        this.inMemoryAdapter = moshi.adapter(InMemoryConfig.class).nonNull();
        this.catchupAdapter = moshi.adapter(CatchupConfig.class).nonNull();
        this.recordingAdapter = moshi.adapter(RecordingConfig.class).nonNull();
    }

    /**
     * Starts from TimeShiftConfig.createDefaultBuilder(), so an absent section keeps its defaults
     * and "{}" reads as TimeShiftConfig.DEFAULT.
     */
    @Override public TimeShiftConfig fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        // For example, {"muteFromSpeed":4} gives muteFromSpeed 4, with inMemory, catchup and
        // recording left at their defaults.
        TimeShiftConfigValue.Builder builder = TimeShiftConfig.createDefaultBuilder();
        while (reader.hasNext()) {
            switch (reader.selectName(OPTIONS)) {
                case 0: {
                    builder.muteFromSpeed = this.muteFromSpeedAdapter.fromJson(reader);
                    break;
                }
                case 1: {
                    // A present section replaces the default object whole with what the nested
                    // adapter returns.
                    builder.inMemory = this.inMemoryAdapter.fromJson(reader);
                    break;
                }
                case 2: {
                    builder.catchup = this.catchupAdapter.fromJson(reader);
                    break;
                }
                case 3: {
                    builder.recording = this.recordingAdapter.fromJson(reader);
                    break;
                }
                // For unknown keys, selectName returned -1 without consuming the name, so the name
                // is skipped along with its value.
                default: {
                    reader.skipName();
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
        // Duplicate keys leave the last value, since each case overwrites its builder field.
        return builder.build();
    }

    @Override public void toJson(JsonWriter writer, TimeShiftConfig value) throws IOException {
        writer.beginObject();
        writer.name("muteFromSpeed");
        this.muteFromSpeedAdapter.toJson(writer, value.getMuteFromSpeed());
        writer.name("inMemory");
        this.inMemoryAdapter.toJson(writer, value.getInMemory());
        writer.name("catchup");
        this.catchupAdapter.toJson(writer, value.getCatchup());
        writer.name("recording");
        this.recordingAdapter.toJson(writer, value.getRecording());
        writer.endObject();
    }

    @Override public String toString() {
        return "JsonAdapter(" + "TimeShiftConfig" + ")";
    }
}
