/*
 * Moshi adapter that reads and writes RecordingConfig as a JSON object with one boolean key,
 * enabled. Reading starts from the enabled value of TimeShiftConfig.DEFAULT, overwrites it from
 * each enabled key found, skips unknown keys and returns a RecordingConfigValue. Writing always
 * emits enabled.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import app.config.RecordingConfigValue;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

@SuppressWarnings("all")
public final class RecordingConfigJsonAdapter extends JsonAdapter<RecordingConfig> {
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of("enabled");

    private final JsonAdapter<Boolean> enabledAdapter;

    public RecordingConfigJsonAdapter(Moshi moshi) {
        // nonNull() makes a JSON null for enabled fail with JsonDataException rather than unboxing
        // into the primitive.
        this.enabledAdapter = moshi.adapter(Boolean.TYPE).nonNull();
    }

    /**
     * RecordingConfig has no default of its own; an absent "enabled" keeps the one of
     * TimeShiftConfig.DEFAULT.
     */
    @Override public RecordingConfig fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        boolean enabled = TimeShiftConfig.DEFAULT.getRecording().isEnabled();
        while (reader.hasNext()) {
            // selectName returns 0 for enabled and -1 for any other key. If enabled appears twice,
            // the last value wins.
            switch (reader.selectName(OPTIONS)) {
                case 0: {
                    enabled = this.enabledAdapter.fromJson(reader);
                    break;
                }
                default: {
                    // selectName does not consume a name it cannot match, so skipName must run
                    // before skipValue.
                    reader.skipName();
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
        return new RecordingConfigValue(enabled);
    }

    @Override public void toJson(JsonWriter writer, RecordingConfig value) throws IOException {
        writer.beginObject();
        writer.name("enabled");
        this.enabledAdapter.toJson(writer, value.isEnabled());
        writer.endObject();
    }

    @Override public String toString() {
        return "JsonAdapter(" + "RecordingConfig" + ")";
    }
}
