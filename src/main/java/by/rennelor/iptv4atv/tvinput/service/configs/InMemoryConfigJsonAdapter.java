package by.rennelor.iptv4atv.tvinput.service.configs;

import sg.k_2;
import sg.n_2;
import sg.r_2;
import sg.u_2;

/**
 * InMemoryConfigJsonAdapter for {@link InMemoryConfig} abstract value type.
 */
@SuppressWarnings("ALL")
public final class InMemoryConfigJsonAdapter extends k_2<InMemoryConfig> {

  /**
   * The order must match the case indexes in b().
   */
  private static final String[] NAMES = new String[] {"enabled", "maxBufferMs", "maxBufferBytes", "allowIfRecordingEnabled"};

  private static final n_2.a_2 OPTIONS = n_2.a_2.a(NAMES);

  private final k_2<Boolean> enabledAdapter;
  private final k_2<Integer> maxBufferMsAdapter;
  private final k_2<Integer> maxBufferBytesAdapter;
  private final k_2<Boolean> allowIfRecordingEnabledAdapter;

  @SuppressWarnings("CheckReturnValue")
  public InMemoryConfigJsonAdapter(u_2 moshi) {
    this.enabledAdapter = moshi.a(Boolean.TYPE).c();
    this.maxBufferMsAdapter = moshi.a(Integer.TYPE).c();
    this.maxBufferBytesAdapter = moshi.a(Integer.TYPE).c();
    this.allowIfRecordingEnabledAdapter = moshi.a(Boolean.TYPE).c();
  }

  @Override public InMemoryConfig b(n_2 reader) {
    reader.e();
    // Starts from InMemoryConfig's defaults, so every key is optional in the input.
    AutoValue_InMemoryConfig.Builder builderValue = InMemoryConfig.defaultBuilder();
    while (reader.u()) {
      switch (reader.f0(OPTIONS)) {
          case 0:
            builderValue.enabled(enabledAdapter.b(reader));
            break;
          case 1:
            builderValue.maxBufferMs(maxBufferMsAdapter.b(reader));
            break;
          case 2:
            builderValue.maxBufferBytes(maxBufferBytesAdapter.b(reader));
            break;
          case 3:
            builderValue.allowIfRecordingEnabled(allowIfRecordingEnabledAdapter.b(reader));
            break;
          // Keys not listed in NAMES end up here and do not stop parsing.
          case -1:
          default:
            reader.i0();
            reader.m0();
      }
    }
    reader.q();
    return builderValue.build();
  }

  /**
   * All four fields are always written, so the output is complete even when the input relied on
   * defaults.
   */
  @Override public void f(r_2 writer, InMemoryConfig value) {
    writer.e();
    writer.B("enabled");
    enabledAdapter.f(writer, value.enabled());
    writer.B("maxBufferMs");
    maxBufferMsAdapter.f(writer, value.maxBufferMs());
    writer.B("maxBufferBytes");
    maxBufferBytesAdapter.f(writer, value.maxBufferBytes());
    writer.B("allowIfRecordingEnabled");
    allowIfRecordingEnabledAdapter.f(writer, value.allowIfRecordingEnabled());
    writer.t();
  }

  @Override public String toString() {
    return "JsonAdapter(InMemoryConfig)";
  }
}
