/*
 * Reads and writes LogosSettings as a JSON object with the three flag keys. fromJson starts from
 * LogosSettings.builder(), so keys absent from the JSON keep their defaults and building never
 * fails for missing properties; unknown keys are skipped. toJson always writes all three keys in a
 * fixed order.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.logo;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import java.io.IOException;

public final class LogosSettingsJsonAdapter extends JsonAdapter {
    /**
     * The index of each name is the case number selectName returns in fromJson, and matches the
     * initBits values 1, 2 and 4.
     */
    private static final String[] NAMES = new String[]{"installChannelsLogo", "channelsLogoPreferEpg", "useChannelsLogoForPrograms"};

    private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

    private final JsonAdapter<Boolean> installChannelsLogoAdapter;

    private final JsonAdapter<Boolean> channelsLogoPreferEpgAdapter;

    private final JsonAdapter<Boolean> useChannelsLogoForProgramsAdapter;

    public LogosSettingsJsonAdapter(Moshi moshi) {
        // nonNull makes a JSON null for a flag throw JsonDataException, so booleanValue below
        // never sees null.
        installChannelsLogoAdapter = moshi.adapter(boolean.class).nonNull();
        channelsLogoPreferEpgAdapter = moshi.adapter(boolean.class).nonNull();
        useChannelsLogoForProgramsAdapter = moshi.adapter(boolean.class).nonNull();
    }

    @Override
    public final Object fromJson(JsonReader reader) throws IOException {
        reader.beginObject();
        // Starts from the defaults with all initBits already set, so a JSON object {} yields the
        // default settings.
        LogosSettingsValue.Builder builder = LogosSettings.builder();
        while (reader.hasNext()) {
            switch (reader.selectName(OPTIONS)) {
            case 0: {
                builder.installChannelsLogo = installChannelsLogoAdapter.fromJson(reader).booleanValue();
                builder.initBits |= 1;
                break;
            }
            case 1: {
                builder.channelsLogoPreferEpg = channelsLogoPreferEpgAdapter.fromJson(reader).booleanValue();
                builder.initBits |= 2;
                break;
            }
            case 2: {
                builder.useChannelsLogoForPrograms = useChannelsLogoForProgramsAdapter.fromJson(reader).booleanValue();
                builder.initBits |= 4;
                break;
            }
            // Unknown keys are consumed name and value, so the loop moves on to the next key; this
            // is the last case, so no break is needed.
            case -1: {
                reader.skipName();
                reader.skipValue();
            }
            }
        }
        reader.endObject();
        // Returns a ParcelableLogoConfig rather than a LogosSettingsValue.
        return builder.builder();
    }

    @Override
    public final void toJson(JsonWriter writer, Object value) throws IOException {
        // Any value that is not a LogosSettings fails here with ClassCastException.
        LogosSettings settings = (LogosSettings) value;
        writer.beginObject();
        writer.name("installChannelsLogo");
        installChannelsLogoAdapter.toJson(writer, settings.getInstallChannelsLogo());
        writer.name("channelsLogoPreferEpg");
        channelsLogoPreferEpgAdapter.toJson(writer, settings.getChannelsLogoPreferEpg());
        writer.name("useChannelsLogoForPrograms");
        useChannelsLogoForProgramsAdapter.toJson(writer, settings.getUseChannelsLogoForPrograms());
        writer.endObject();
    }

    @Override
    public final String toString() {
        return "JsonAdapter(LogosSettings)";
    }
}
