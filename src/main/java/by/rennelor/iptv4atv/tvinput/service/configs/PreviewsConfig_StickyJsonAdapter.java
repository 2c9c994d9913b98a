/*
 * Reads and writes PreviewsConfig.Sticky as a JSON object holding one tvApp key, handing the
 * nested object to the TvApp adapter from Moshi. Without the key, reading returns a Sticky whose
 * TvApp matches the one in Recent.createDefaultBuilder.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

@SuppressWarnings("all")
public final class PreviewsConfig_StickyJsonAdapter extends JsonAdapter<PreviewsConfig.Sticky> {
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(
        "tvApp"
    );

    private final JsonAdapter<PreviewsConfig.Sticky.TvApp> tvAppAdapter;

    public PreviewsConfig_StickyJsonAdapter(Moshi moshi) {
        this.tvAppAdapter = moshi.adapter(PreviewsConfig.Sticky.TvApp.class).nonNull();
    }

    @Override public PreviewsConfig.Sticky fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        // These five arguments mirror the defaults in Recent.createDefaultBuilder; building them
        // touches TvApp's statics, so reading a Sticky may trigger TvApp's static setup, which
        // needs the default FirebaseApp.
        PreviewsConfig.Sticky.TvApp tvApp = new AutoValueTvApp(
            true,
            false,
            PreviewsConfig.Sticky.TvApp.posterArtUri,
            PreviewsConfig.Sticky.TvApp.posterArtAspectRatio,
            PreviewsConfig.Sticky.TvApp.intentUri
        );
        while (reader.hasNext()) {
            switch (reader.selectName(OPTIONS)) {
                case 0: {
                    // The nested value replaces the default TvApp entirely rather than merging;
                    // field defaults inside it come from the TvApp adapter.
                    tvApp = this.tvAppAdapter.fromJson(reader);
                    if (tvApp == null) {
                        throw new NullPointerException("Null tvApp");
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
        if (tvApp == null) {
            throw new IllegalStateException("Missing required properties: tvApp");
        }
        return new AutoValueSticky(
            tvApp
        );
    }

    @Override public void toJson(JsonWriter writer, PreviewsConfig.Sticky value) throws IOException {
        writer.beginObject();
        writer.name("tvApp");
        // Written unconditionally; the nonNull adapter throws if getTvApp returns null.
        this.tvAppAdapter.toJson(writer, value.getTvApp());
        writer.endObject();
        return;
    }

    @Override public String toString() {
        return "JsonAdapter(" + "PreviewsConfig.Sticky" + ")";
    }
}
