/*
 * Reads and writes PreviewsConfig.Sticky.TvApp as a JSON object of five keys. Reading starts each
 * field at its default, overwrites fields whose keys appear, records the three primitive fields in
 * a bit mask, and builds an AutoValueTvApp. The two Uri fields use null-safe adapters, so they may
 * be null after reading and are left out when writing.
 */
package by.rennelor.iptv4atv.tvinput.service.configs;

import android.net.Uri;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

@SuppressWarnings("all")
public final class PreviewsConfig_Sticky_TvAppJsonAdapter extends JsonAdapter<PreviewsConfig.Sticky.TvApp> {
    /**
     * Positions here, 0 to 4, are the case labels in fromJson.
     */
    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(
        "enabled",
        "keepWithOthers",
        "posterArtUri",
        "posterArtAspectRatio",
        "intentUri"
    );

    private final JsonAdapter<Boolean> enabledAdapter;

    private final JsonAdapter<Boolean> keepWithOthersAdapter;

    private final JsonAdapter<Uri> posterArtUriAdapter;

    private final JsonAdapter<Integer> posterArtAspectRatioAdapter;

    private final JsonAdapter<Uri> intentUriAdapter;

    public PreviewsConfig_Sticky_TvAppJsonAdapter(Moshi moshi) {
        this.enabledAdapter = moshi.adapter(Boolean.TYPE).nonNull();
        this.keepWithOthersAdapter = moshi.adapter(Boolean.TYPE).nonNull();
        // nullSafe lets "posterArtUri": null read as null, replacing the asset default; the same
        // holds for intentUri.
        this.posterArtUriAdapter = moshi.adapter(Uri.class).nullSafe();
        this.posterArtAspectRatioAdapter = moshi.adapter(Integer.TYPE).nonNull();
        this.intentUriAdapter = moshi.adapter(Uri.class).nullSafe();
    }

    @Override public PreviewsConfig.Sticky.TvApp fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        // These defaults equal the ones in Recent.createDefaultBuilder and the Sticky adapter:
        // enabled true and keepWithOthers false, plus TvApp's three constants.
        boolean enabled = true;
        boolean keepWithOthers = false;
        Uri posterArtUri = PreviewsConfig.Sticky.TvApp.posterArtUri;
        int posterArtAspectRatio = PreviewsConfig.Sticky.TvApp.posterArtAspectRatio;
        Uri intentUri = PreviewsConfig.Sticky.TvApp.intentUri;
        // required properties already have defaults
        byte setBits = 0b111;
        while (reader.hasNext()) {
            switch (reader.selectName(OPTIONS)) {
                case 0: {
                    enabled = this.enabledAdapter.fromJson(reader);
                    // Bit 0b1 marks enabled, 0b10 keepWithOthers and 0b100 posterArtAspectRatio;
                    // the Uri keys carry no bit because null is allowed for them.
                    setBits |= 0b1;
                    break;
                }
                case 1: {
                    keepWithOthers = this.keepWithOthersAdapter.fromJson(reader);
                    setBits |= 0b10;
                    break;
                }
                case 2: {
                    // An explicit null here yields a TvApp without a poster art URI, and toJson
                    // will then omit the key.
                    posterArtUri = this.posterArtUriAdapter.fromJson(reader);
                    break;
                }
                case 3: {
                    posterArtAspectRatio = this.posterArtAspectRatioAdapter.fromJson(reader);
                    setBits |= 0b100;
                    break;
                }
                case 4: {
                    intentUri = this.intentUriAdapter.fromJson(reader);
                    break;
                }
                default: {
                    reader.skipName();
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
        if (setBits != 0b111) {
            // The message names each property whose bit is clear; for example setBits 0b101 would
            // give "Missing required properties: keepWithOthers".
            throw new IllegalStateException(new StringBuilder("Missing required properties:").append((0b1 & setBits) == 0 ? " enabled" : "").append((0b10 & setBits) == 0 ? " keepWithOthers" : "").append((0b100 & setBits) == 0 ? " posterArtAspectRatio" : "").toString());
        }
        return new AutoValueTvApp(
            enabled,
            keepWithOthers,
            posterArtUri,
            posterArtAspectRatio,
            intentUri
        );
    }

    @Override public void toJson(JsonWriter writer, PreviewsConfig.Sticky.TvApp value) throws IOException {
        writer.beginObject();
        writer.name("enabled");
        this.enabledAdapter.toJson(writer, value.isEnabled());
        writer.name("keepWithOthers");
        this.keepWithOthersAdapter.toJson(writer, value.isKeepWithOthers());
        // Skipping the key for a null URI means a round trip restores the default constant rather
        // than null, since fromJson starts from that default.
        if (value.getPosterArtUri() != null) {
            writer.name("posterArtUri");
            this.posterArtUriAdapter.toJson(writer, value.getPosterArtUri());
        }
        writer.name("posterArtAspectRatio");
        this.posterArtAspectRatioAdapter.toJson(writer, value.getPosterArtAspectRatio());
        if (value.getIntentUri() != null) {
            writer.name("intentUri");
            this.intentUriAdapter.toJson(writer, value.getIntentUri());
        }
        writer.endObject();
        return;
    }

    @Override public String toString() {
        return "JsonAdapter(" + "PreviewsConfig.Sticky.TvApp" + ")";
    }
}
