package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import sg.k_2;
import sg.n_2;
import sg.r_2;
import sg.u_2;

/**
 * ChannelsConfig moshi json adapter.
 */
public final class ChannelsConfigJsonAdapter extends k_2<ChannelsConfig> {

  public ChannelsConfigJsonAdapter(u_2 moshi) {
    this.batchAdapter = moshi.a(ChannelsConfig.Batch.class).c();
  }

  private final k_2<ChannelsConfig.Batch> batchAdapter;

  /**
   * The order must match the case numbers in b, where "batch" is 0.
   */
  private static final String[] NAMES = new String[] {
      "batch",
  };
  private static final n_2.a_2 OPTIONS = n_2.a_2.a(NAMES);

  @Override
  public ChannelsConfig b(n_2 reader) {
    reader.e();
    // Starts from the same numbers as ChannelsConfig.DEFAULT, so a JSON object without "batch"
    // yields the default batch.
    ChannelsConfig.Batch batch = new ChannelsBatchImpl.Builder()
        .setAdd(100)
        .setUpdate(150)
        .setDelete(500)
        .setIgnore(2000)
        .build();
    while (reader.u()) {
      switch (reader.f0(OPTIONS)) {
        case 0:
        batch = batchAdapter.b(reader);
        // An explicit null for "batch" fails the read instead of falling back to defaults.
        if (batch == null) {
          throw new NullPointerException("Null batch");
        }
        break;
        // Keys outside NAMES land here and are not mapped to any field.
        default:
        reader.i0();
        reader.m0();
      }
    }
    reader.q();
    if (batch == null) {
      throw new IllegalStateException("Missing required properties: batch");
    }
    return new BatchChannelsConfig(
        batch
   );
  }

  @Override
  public void f(r_2 writer, ChannelsConfig value) {
    writer.e();
    writer.B("batch");
    batchAdapter.f(writer, value.getBatch());
    writer.t();
  }

  @Override public String toString() {
    return "JsonAdapter(ChannelsConfig)";
  }
}
