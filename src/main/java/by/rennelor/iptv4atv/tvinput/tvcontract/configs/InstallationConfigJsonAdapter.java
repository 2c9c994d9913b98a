package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import sg.k_2;
import sg.n_2;
import sg.r_2;
import sg.u_2;

/**
 * InstallationConfig moshi json adapter.
 */
public final class InstallationConfigJsonAdapter extends k_2<InstallationConfig> {
  /**
   * Section adapters are looked up once here and reused for every read and write.
   */
  public InstallationConfigJsonAdapter(u_2 moshi) {
    this.channelsAdapter = moshi.a(ChannelsConfig.class).c();
    this.programsAdapter = moshi.a(ProgramsConfig.class).c();
    this.recordingsAdapter = moshi.a(RecordingsConfig.class).c();
    this.previewsAdapter = moshi.a(PreviewsConfig.class).c();
    this.logoAdapter = moshi.a(LogoConfig.class).c();
  }

  private final k_2<ChannelsConfig> channelsAdapter;
  private final k_2<ProgramsConfig> programsAdapter;
  private final k_2<RecordingsConfig> recordingsAdapter;
  private final k_2<PreviewsConfig> previewsAdapter;
  private final k_2<LogoConfig> logoAdapter;

  /**
   * The order must match the case numbers in b, from channels 0 to logo 4.
   */
  private static final String[] NAMES = new String[] {
      "channels",
      "programs",
      "recordings",
      "previews",
      "logo",
  };
  private static final n_2.a_2 OPTIONS = n_2.a_2.a(NAMES);

  @Override
  public InstallationConfig b(n_2 reader) {
    reader.e();
    // A section missing from the JSON keeps its DEFAULT. A present section is rebuilt by its own
    // adapter, so "channels":{} still yields batch sizes 100/150/500/2000.
    InstallationConfigImpl.Builder builder = InstallationConfig.defaultBuilder();
    while (reader.u()) {
      switch (reader.f0(OPTIONS)) {
        case 0:
        builder.setChannels(channelsAdapter.b(reader));
        break;
        case 1:
        builder.setPrograms(programsAdapter.b(reader));
        break;
        case 2:
        builder.setRecordings(recordingsAdapter.b(reader));
        break;
        case 3:
        builder.setPreviews(previewsAdapter.b(reader));
        break;
        case 4:
        builder.setLogo(logoAdapter.b(reader));
        break;
        // Keys outside NAMES land here and are not mapped to any field.
        default:
        reader.i0();
        reader.m0();
      }
    }
    reader.q();
    return builder.build();
  }

  @Override
  public void f(r_2 writer, InstallationConfig value) {
    // All five sections are always written, in NAMES order. Reading does not depend on key order.
    writer.e();
    writer.B("channels");
    channelsAdapter.f(writer, value.getChannels());
    writer.B("programs");
    programsAdapter.f(writer, value.getPrograms());
    writer.B("recordings");
    recordingsAdapter.f(writer, value.getRecordings());
    writer.B("previews");
    previewsAdapter.f(writer, value.getPreviews());
    writer.B("logo");
    logoAdapter.f(writer, value.getLogo());
    writer.t();
  }

  @Override public String toString() {
    return "JsonAdapter(InstallationConfig)";
  }
}
