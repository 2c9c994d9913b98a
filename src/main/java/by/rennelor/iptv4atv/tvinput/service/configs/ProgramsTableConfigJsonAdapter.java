/*
 * Maps ProgramsTableConfig to a JSON object of five keys. Reading fills a builder preset by
 * createDefaultBuilder, overwriting only fields whose keys appear and skipping unknown keys, then
 * builds once at the end. Writing emits every key except trimMemory, which is omitted when null.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import by.rennelor.mem.ComponentCallbacksConfig;

import org.joda.time.Duration;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

@SuppressWarnings("all")
public final class ProgramsTableConfigJsonAdapter extends JsonAdapter<ProgramsTableConfig> {
    /**
     * selectName returns positions 0 to 4 from this list, matching the case labels in fromJson.
     */
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(
        "maxChannels",
        "lookupOffsetFrom",
        "lookupOffsetTo",
        "trimMemory",
        "keepChannelsOnTrim"
    );

    private final JsonAdapter<Integer> maxChannelsAdapter;

    private final JsonAdapter<Duration> lookupOffsetFromAdapter;

    private final JsonAdapter<Duration> lookupOffsetToAdapter;

    private final JsonAdapter<ComponentCallbacksConfig> trimMemoryAdapter;

    private final JsonAdapter<Integer> keepChannelsOnTrimAdapter;

    public ProgramsTableConfigJsonAdapter(Moshi moshi) {
        this.maxChannelsAdapter = moshi.adapter(Integer.TYPE).nonNull();
        // Both offsets use the Duration adapter registered on the Moshi instance, so their JSON
        // form is defined there.
        this.lookupOffsetFromAdapter = moshi.adapter(Duration.class).nonNull();
        this.lookupOffsetToAdapter = moshi.adapter(Duration.class).nonNull();
        // trimMemory alone is null-safe: a JSON null is read as null and passed to setTrimMemory
        // rather than rejected.
        this.trimMemoryAdapter = moshi.adapter(ComponentCallbacksConfig.class).nullSafe();
        this.keepChannelsOnTrimAdapter = moshi.adapter(Integer.TYPE).nonNull();
    }

    @Override public ProgramsTableConfig fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        // With the defaults preset, {"maxChannels":64} yields 64 channels, offsets of 30 minutes
        // and 2 hours, the default trim config and 8 channels kept on trim.
        AutoValueProgramsTableConfig.AutoValueProgramsTableConfigBuilder builder = ProgramsTableConfig.createDefaultBuilder();
        while (reader.hasNext()) {
            switch (reader.selectName(OPTIONS)) {
                case 0: {
                    builder.setMaxChannels(this.maxChannelsAdapter.fromJson(reader));
                    break;
                }
                case 1: {
                    builder.setLookupOffsetFrom(this.lookupOffsetFromAdapter.fromJson(reader));
                    break;
                }
                case 2: {
                    builder.setLookupOffsetTo(this.lookupOffsetToAdapter.fromJson(reader));
                    break;
                }
                case 3: {
                    builder.setTrimMemory(this.trimMemoryAdapter.fromJson(reader));
                    break;
                }
                case 4: {
                    builder.setKeepChannelsOnTrim(this.keepChannelsOnTrimAdapter.fromJson(reader));
                    break;
                }
                default: {
                    // Moshi's selectName leaves an unmatched name unconsumed, so skipName must
                    // come before skipValue.
                    reader.skipName();
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
        return builder.build();
    }

    @Override public void toJson(JsonWriter writer, ProgramsTableConfig value) throws IOException {
        writer.beginObject();
        writer.name("maxChannels");
        this.maxChannelsAdapter.toJson(writer, value.getMaxChannels());
        writer.name("lookupOffsetFrom");
        this.lookupOffsetFromAdapter.toJson(writer, value.getLookupOffsetFrom());
        writer.name("lookupOffsetTo");
        this.lookupOffsetToAdapter.toJson(writer, value.getLookupOffsetTo());
        // Leaving the key out for a null value means reading the output back restores the default
        // trim config, not null.
        if (value.getTrimMemory() != null) {
            writer.name("trimMemory");
            this.trimMemoryAdapter.toJson(writer, value.getTrimMemory());
        }
        writer.name("keepChannelsOnTrim");
        this.keepChannelsOnTrimAdapter.toJson(writer, value.getKeepChannelsOnTrim());
        writer.endObject();
        return;
    }

    @Override public String toString() {
        return "JsonAdapter(" + "ProgramsTableConfig" + ")";
    }
}
