/*
 * Maps InstallationConfig to and from a JSON object with five keys, each holding a nested config
 * that is passed to the adapter Moshi supplies for that type. Reading starts from
 * InstallationConfig.defaultBuilder, so a missing section keeps its DEFAULT and a present one is
 * parsed whole by its own adapter. Unknown keys are skipped. Writing always emits all five
 * sections in a fixed order.
 */
package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import java.io.IOException;

/**
 * InstallationConfig moshi json adapter.
 */
public final class InstallationConfigJsonAdapter extends JsonAdapter<InstallationConfig> {
  public InstallationConfigJsonAdapter(Moshi moshi) {
    // Every section adapter is nonNull, so a JSON null section fails the read instead of clearing
    // that section's default.
    this.channelsAdapter = moshi.adapter(ChannelsConfig.class).nonNull();
    this.programsAdapter = moshi.adapter(ProgramsConfig.class).nonNull();
    this.recordingsAdapter = moshi.adapter(RecordingsConfig.class).nonNull();
    this.previewsAdapter = moshi.adapter(PreviewsConfig.class).nonNull();
    this.logoAdapter = moshi.adapter(LogoConfig.class).nonNull();
  }

  private final JsonAdapter<ChannelsConfig> channelsAdapter;
  private final JsonAdapter<ProgramsConfig> programsAdapter;
  private final JsonAdapter<RecordingsConfig> recordingsAdapter;
  private final JsonAdapter<PreviewsConfig> previewsAdapter;
  private final JsonAdapter<LogoConfig> logoAdapter;

  /**
   * The order must match the case numbers in fromJson, from channels 0 to logo 4.
   */
  private static final String[] NAMES = new String[] {
      "channels",
      "programs",
      "recordings",
      "previews",
      "logo",
  };
  private static final JsonReader.Options OPTIONS = JsonReader.Options.of(NAMES);

  @Override
  public InstallationConfig fromJson(JsonReader reader) throws IOException {
    reader.beginObject();
    // Example: {"logo": {...}} yields the default channels, programs, recordings and previews plus
    // the parsed logo.
    InstallationConfigImpl.Builder builder = InstallationConfig.defaultBuilder();
    while (reader.hasNext()) {
      switch (reader.selectName(OPTIONS)) {
        case 0:
        builder.setChannels(channelsAdapter.fromJson(reader));
        break;
        case 1:
        builder.setPrograms(programsAdapter.fromJson(reader));
        break;
        case 2:
        builder.setRecordings(recordingsAdapter.fromJson(reader));
        break;
        case 3:
        builder.setPreviews(previewsAdapter.fromJson(reader));
        break;
        case 4:
        builder.setLogo(logoAdapter.fromJson(reader));
        break;
        default:
        // selectName returns -1 for a name outside OPTIONS without consuming it, so the name and
        // its whole nested value are skipped.
        reader.skipName();
        reader.skipValue();
      }
    }
    reader.endObject();
    return builder.build();
  }

  @Override
  public void toJson(JsonWriter writer, InstallationConfig value) throws IOException {
    writer.beginObject();
    writer.name("channels");
    // Every section is written, so reading the output back replaces all defaults with these exact
    // values.
    channelsAdapter.toJson(writer, value.getChannels());
    writer.name("programs");
    programsAdapter.toJson(writer, value.getPrograms());
    writer.name("recordings");
    recordingsAdapter.toJson(writer, value.getRecordings());
    writer.name("previews");
    previewsAdapter.toJson(writer, value.getPreviews());
    writer.name("logo");
    logoAdapter.toJson(writer, value.getLogo());
    writer.endObject();
  }

  @Override public String toString() {
    return "JsonAdapter(InstallationConfig)";
  }
}
