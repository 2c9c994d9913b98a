/*
 * Reads and writes the preview configuration root as a JSON object with one recent key, delegating
 * the nested object to the Recent adapter obtained from Moshi. When the key is absent, reading
 * falls back to a fully defaulted Recent; other keys are skipped.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

@SuppressWarnings("all")
public final class PreviewsConfigJsonAdapter extends JsonAdapter<PreviewsConfig> {
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(
        "recent"
    );

    private final JsonAdapter<PreviewsConfig.Recent> recentAdapter;

    public PreviewsConfigJsonAdapter(Moshi moshi) {
        // nonNull makes "recent": null throw during reading instead of returning null.
        this.recentAdapter = moshi.adapter(PreviewsConfig.Recent.class).nonNull();
    }

    @Override public PreviewsConfig fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        // Built before the loop so {} yields the defaults from createDefaultBuilder; this also
        // runs TvApp's static setup on first use, which needs the default FirebaseApp.
        PreviewsConfig.Recent recent = PreviewsConfig.Recent.createDefaultBuilder().build();
        while (reader.hasNext()) {
            switch (reader.selectName(OPTIONS)) {
                case 0: {
                    recent = this.recentAdapter.fromJson(reader);
                    if (recent == null) {
                        throw new NullPointerException("Null recent");
                    }
                    break;
                }
                default: {
                    reader.skipName();
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
        if (recent == null) {
            throw new IllegalStateException("Missing required properties: recent");
        }
        // The result always carries a non-null Recent, either read or defaulted.
        return new AutoValuePreviewsConfig(
            recent
        );
    }

    @Override public void toJson(JsonWriter writer, PreviewsConfig value) throws IOException {
        writer.beginObject();
        writer.name("recent");
        this.recentAdapter.toJson(writer, value.getRecent());
        writer.endObject();
        return;
    }

    @Override public String toString() {
        return "JsonAdapter(" + "PreviewsConfig" + ")";
    }
}
