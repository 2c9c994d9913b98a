package by.rennelor.iptv4atv.tvinput.tvcontract.configs;

import sg.k_2;
import sg.n_2;
import sg.r_2;
import sg.u_2;

/**
 * ChannelsConfig.Batch moshi json adapter.
 */
public final class ChannelsConfig_BatchJsonAdapter extends k_2<ChannelsConfig.Batch> {
  public ChannelsConfig_BatchJsonAdapter(u_2 moshi) {
    this.addAdapter = moshi.a(int.class).c();
    this.updateAdapter = moshi.a(int.class).c();
    this.deleteAdapter = moshi.a(int.class).c();
    this.ignoreAdapter = moshi.a(int.class).c();
  }

  private final k_2<Integer> addAdapter;
  private final k_2<Integer> updateAdapter;
  private final k_2<Integer> deleteAdapter;
  private final k_2<Integer> ignoreAdapter;

  /**
   * The order must match the case numbers in b: add 0, update 1, delete 2, ignore 3.
   */
  private static final String[] NAMES = new String[] {
      "add",
      "update",
      "delete",
      "ignore",
  };
  private static final n_2.a_2 OPTIONS = n_2.a_2.a(NAMES);

  @Override
  public ChannelsConfig.Batch b(n_2 reader) {
    reader.e();
    // Each count starts at its default, so a partial object works. For example, {"add":50} reads
    // as add 50, update 150, delete 500, ignore 2000.
    ChannelsBatchImpl.Builder builder = new ChannelsBatchImpl.Builder()
        .setAdd(100)
        .setUpdate(150)
        .setDelete(500)
        .setIgnore(2000);
    while (reader.u()) {
      switch (reader.f0(OPTIONS)) {
        case 0:
        builder.setAdd(addAdapter.b(reader));
        break;
        case 1:
        builder.setUpdate(updateAdapter.b(reader));
        break;
        case 2:
        builder.setDelete(deleteAdapter.b(reader));
        break;
        case 3:
        builder.setIgnore(ignoreAdapter.b(reader));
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
  public void f(r_2 writer, ChannelsConfig.Batch value) {
    // All four counts are always written, so the output can be read back without relying on
    // defaults.
    writer.e();
    writer.B("add");
    addAdapter.f(writer, value.getAdd());
    writer.B("update");
    updateAdapter.f(writer, value.getUpdate());
    writer.B("delete");
    deleteAdapter.f(writer, value.getDelete());
    writer.B("ignore");
    ignoreAdapter.f(writer, value.getIgnore());
    writer.t();
  }

  @Override public String toString() {
    return "JsonAdapter(ChannelsConfig.Batch)";
  }
}
