/*
 * Converts TuneConfig to and from a JSON object with six keys. fromJson matches each key against
 * OPTIONS by index, writes the value into a builder seeded with defaults, and skips keys it does
 * not know. toJson writes the same keys back, leaving out trimMemory when it is null. The int and
 * long adapters are wrapped with nonNull(), so a JSON null for any key other than trimMemory makes
 * Moshi throw JsonDataException before the value reaches the builder.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import by.rennelor.mem.ComponentCallbacksConfig;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

@SuppressWarnings("all")
public final class TuneConfigJsonAdapter extends JsonAdapter<TuneConfig> {
    /**
     * selectName returns the position of the name in this list, so this order must match the case
     * numbers in fromJson. Inserting a name in the middle would send values into the wrong builder
     * fields.
     */
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(
        "timeoutSec",
        "warningSec",
        "prefetchDelayMs",
        "prefetchEntries",
        "trimMemory",
        "keepEntriesOnTrim"
    );

    private final JsonAdapter<Integer> intAdapter;

    private final JsonAdapter<Long> longAdapter;

    private final JsonAdapter<ComponentCallbacksConfig> trimMemoryAdapter;

    public TuneConfigJsonAdapter(Moshi moshi) {
        this.intAdapter = moshi.adapter(Integer.TYPE).nonNull();
        this.longAdapter = moshi.adapter(Long.TYPE).nonNull();
        // Only trimMemory uses nullSafe, so "trimMemory": null is accepted.
        this.trimMemoryAdapter = moshi.adapter(ComponentCallbacksConfig.class).nullSafe();
    }

    /**
     * Starts from TuneConfig.createDefaultBuilder(), so every absent key keeps its default.
     */
    @Override public TuneConfig fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        TuneConfigValue.Builder builder = TuneConfig.createDefaultBuilder();
        while (reader.hasNext()) {
            switch (reader.selectName(OPTIONS)) {
                case 0: {
                    builder.timeoutSec = this.intAdapter.fromJson(reader);
                    break;
                }
                case 1: {
                    builder.warningSec = this.intAdapter.fromJson(reader);
                    break;
                }
                case 2: {
                    builder.prefetchDelayMs = this.longAdapter.fromJson(reader);
                    break;
                }
                case 3: {
                    builder.prefetchEntries = this.intAdapter.fromJson(reader);
                    break;
                }
                case 4: {
                    builder.trimMemory = this.trimMemoryAdapter.fromJson(reader);
                    break;
                }
                case 5: {
                    builder.keepEntriesOnTrim = this.intAdapter.fromJson(reader);
                    break;
                }
                // For a name not in OPTIONS, selectName returns -1 without consuming the name, so
                // both skipName and skipValue are needed to reach the next key.
                default: {
                    reader.skipName();
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
        return builder.build();
    }

    @Override public void toJson(JsonWriter writer, TuneConfig value) throws IOException {
        // Keys are written in OPTIONS order, though fromJson accepts them in any order.
        writer.beginObject();
        writer.name("timeoutSec");
        this.intAdapter.toJson(writer, value.getTimeoutSec());
        writer.name("warningSec");
        this.intAdapter.toJson(writer, value.getWarningSec());
        writer.name("prefetchDelayMs");
        this.longAdapter.toJson(writer, value.getPrefetchDelayMs());
        writer.name("prefetchEntries");
        this.intAdapter.toJson(writer, value.getPrefetchEntries());
        // A null trimMemory is written by omitting the key.
        if (value.getTrimMemory() != null) {
            writer.name("trimMemory");
            this.trimMemoryAdapter.toJson(writer, value.getTrimMemory());
        }
        writer.name("keepEntriesOnTrim");
        this.intAdapter.toJson(writer, value.getKeepEntriesOnTrim());
        writer.endObject();
    }

    @Override public String toString() {
        return "JsonAdapter(" + "TuneConfig" + ")";
    }
}
